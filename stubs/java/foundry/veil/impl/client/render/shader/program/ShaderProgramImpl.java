// Stand-in for Veil's shader program: its vertex and fragment sources pass through the preprocessors added on the
// mod bus, then are compiled and linked with OpenGL, which keeps its uniforms (and ignores those it does not use).
package foundry.veil.impl.client.render.shader.program;

import foundry.veil.api.client.render.shader.processor.ShaderPreProcessor;
import foundry.veil.api.client.render.shader.program.ShaderProgram;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL41;

public class ShaderProgramImpl implements ShaderProgram {
    public static final List<ShaderPreProcessor> PREPROCESSORS = new ArrayList<>();

    private final int program = GL20.glCreateProgram();

    public ShaderProgramImpl(String vertexSource, String fragmentSource) {
        attach(GL20.GL_VERTEX_SHADER, vertexSource);
        attach(GL20.GL_FRAGMENT_SHADER, fragmentSource);
        GL20.glLinkProgram(program);
        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException(GL20.glGetProgramInfoLog(program));
        }
    }

    private void attach(int type, String source) {
        for (ShaderPreProcessor preprocessor : PREPROCESSORS) {
            source = preprocessor.modify(type, source);
        }
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            throw new IllegalStateException(GL20.glGetShaderInfoLog(shader));
        }
        GL20.glAttachShader(program, shader);
    }

    @Override
    public void bind() {
        GL20.glUseProgram(program);
    }

    @Override
    public void setVector(String name, float x, float y, float z, float w) {
        GL41.glProgramUniform4f(program, GL20.glGetUniformLocation(program, name), x, y, z, w);
    }

    @Override
    public float[] getVector(String name) {
        float[] vector = new float[4];
        GL20.glGetUniformfv(program, GL20.glGetUniformLocation(program, name), vector);
        return vector;
    }
}
