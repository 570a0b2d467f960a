// Stand-in for Veil's shader preprocessor: changes a shader's source, given its OpenGL shader type, before it is compiled.
package foundry.veil.api.client.render.shader.processor;

@FunctionalInterface
public interface ShaderPreProcessor {
    String modify(int shaderType, String source);
}
