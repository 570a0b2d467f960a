// Stand-in for Veil's shader program interface; programs are ShaderProgramImpl, whose bind() overrides this one.
package foundry.veil.api.client.render.shader.program;

public interface ShaderProgram {
    default void bind() {
    }

    void setVector(String name, float x, float y, float z, float w);

    float[] getVector(String name);
}
