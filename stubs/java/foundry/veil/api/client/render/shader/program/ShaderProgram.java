// Stand-in for Veil's shader program: its source passes through the registered preprocessors when built, and
// only uniforms the source declares can be set (as OpenGL ignores undeclared ones). Binding is the game's part.
package foundry.veil.api.client.render.shader.program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class ShaderProgram {
    public static final List<UnaryOperator<String>> PREPROCESSORS = new ArrayList<>();

    private final String source;
    private final Map<String, float[]> uniforms = new HashMap<>();

    public ShaderProgram(String source) {
        for (UnaryOperator<String> preprocessor : PREPROCESSORS) {
            source = preprocessor.apply(source);
        }
        this.source = source;
    }

    public void bind() {
    }

    public void setVector(String name, float x, float y, float z, float w) {
        if (source.contains("uniform vec4 " + name + ";")) {
            uniforms.put(name, new float[]{x, y, z, w});
        }
    }

    public float[] getVector(String name) {
        return uniforms.getOrDefault(name, new float[4]);
    }
}
