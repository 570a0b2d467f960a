// Stand-in for Veil's mod-bus event to add shader preprocessors.
package foundry.veil.api.event;

import foundry.veil.api.client.render.shader.program.ShaderProgram;

import java.util.function.UnaryOperator;

import net.neoforged.bus.api.Event;

public class VeilAddShaderPreProcessorsEvent extends Event {
    public void addPreprocessor(UnaryOperator<String> preprocessor) {
        ShaderProgram.PREPROCESSORS.add(preprocessor);
    }
}
