/*
 * Draws one texture across the whole viewport with a small OpenGL ES 2 program. The constructor
 * picks the sampler type from the texture target, compiles and links both shaders, and creates one
 * texture with linear filtering and edge clamping. It also stores the four strip vertices in a
 * direct buffer. draw binds the program and texture, passes texMatrix and the vertex attributes,
 * and draws two triangles. The object must be built and used on a thread whose GL context is
 * current, as DisplayVideoGLSurfaceView and SaveVideoRender do from their renderer callbacks.
 */
package com.miverio.photoanimationeffects.displayvideo;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A texture drawn over the whole GL viewport (OpenGL ES 2). Built on the GL thread; the texture
 * target is GL_TEXTURE_2D for a bitmap or GL_TEXTURE_EXTERNAL_OES for a video's SurfaceTexture.
 */
public class GLTextureQuad {

    /**
     * Positions pass through unchanged; texture coordinates are multiplied by uTexMatrix so
     * callers can flip or crop what is sampled.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    /**
     * SAMPLER is a placeholder the constructor replaces with the sampler type for the target.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform SAMPLER sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    // x, y, s, t for a triangle strip covering the viewport
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    private final int textureTarget;
    private final int program;
    private final int textureId;
    private final FloatBuffer vertices;

    public GLTextureQuad(int textureTarget) {
        this.textureTarget = textureTarget;
        // External textures need the extension directive before any other line and the
        // samplerExternalOES type.
        String fragmentShader = textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                ? "#extension GL_OES_EGL_image_external : require\n"
                + FRAGMENT_SHADER.replace("SAMPLER", "samplerExternalOES")
                : FRAGMENT_SHADER.replace("SAMPLER", "sampler2D");
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Parameters apply to the bound texture. External textures accept only CLAMP_TO_EDGE
        // wrapping, and the same settings are kept for 2D.
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // 4 bytes per float; GL reads client vertex arrays from a direct buffer in native byte
        // order.
        vertices = ByteBuffer.allocateDirect(VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds the buffer after put so reads start at the first vertex.
        vertices.put(VERTICES).position(0);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Clears the viewport and draws the texture over all of it, its coordinates taken through
     * texMatrix.
     */
    public void draw(float[] texMatrix) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // Points the sampler at texture unit 0, the unit just made active.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertices.position(0);
        // Each vertex is 4 floats, a 16-byte stride: positions start at float 0, texture
        // coordinates at float 2.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        // Four vertices as a strip make two triangles covering -1 to 1 on both axes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
