// Stand-in for Veil's NeoForge mod-bus event to add shader preprocessors.
package foundry.veil.forge.event;

import foundry.veil.api.client.render.shader.processor.ShaderPreProcessor;
import foundry.veil.impl.client.render.shader.program.ShaderProgramImpl;

import net.neoforged.bus.api.Event;

public class ForgeVeilAddShaderProcessorsEvent extends Event {
    public void addPreprocessor(ShaderPreProcessor preprocessor) {
        ShaderProgramImpl.PREPROCESSORS.add(preprocessor);
    }
}
