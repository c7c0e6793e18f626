/*
 * Swaps a framebuffer-to-texture copy for a direct texture-to-texture image copy when the
 * renderer, capabilities and GL state allow it, and otherwise returns false so the caller can run
 * its usual copy. tryCopy runs its checks in a fixed order: arguments, renderer string,
 * capabilities, read attachment, sizes, then format. It returns at the first check that fails. The
 * logged flag and the reportedFallbacks set are static state shared by all calls and are not
 * synchronized.
 */
package com.raldelor.graphics;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL31C;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.GLCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class D3D12ImageCopy {
    private static final Logger LOGGER = LoggerFactory.getLogger("PrimalRealmsGraphics");
    /**
     * Set after the first successful copy, so the activation message is logged once per class
     * load.
     */
    private static boolean logged;
    /**
     * Holds the reason keys already logged; a reason is logged only the first time, whatever its
     * detail text.
     */
    private static final Set<String> reportedFallbacks = new HashSet<>();

    private D3D12ImageCopy() {
    }

    public static boolean tryCopy(
        int target,
        int level,
        int xOffset,
        int yOffset,
        int x,
        int y,
        int width,
        int height
    ) {
        // Only a whole-image copy of level 0 into the origin of a 2D texture qualifies. For
        // example, a 1920x1080 copy from (0,0) to (0,0) passes, while any offset, an empty or
        // negative size, or a side above 16384 falls back.
        if (target != GL11C.GL_TEXTURE_2D || level != 0 || xOffset != 0 || yOffset != 0 || x != 0
            || y != 0 || width <= 0 || height <= 0 || width > 16384 || height > 16384) {
            return fallback("arguments", "unsupported copy region");
        }
        String renderer = GL11C.glGetString(GL11C.GL_RENDERER);
        // The renderer string must contain both substrings; this rejection returns false without
        // going through fallback, so it is never logged.
        if (renderer == null || !renderer.contains("D3D12") || !renderer.contains("NVIDIA")) {
            return false;
        }

        GLCapabilities capabilities = GL.getCapabilities();
        // Needs GL 4.3 or the copy-image extension, and also a non-zero function pointer, because
        // glCopyImageSubData below is called through it.
        if ((!capabilities.OpenGL43 && !capabilities.GL_ARB_copy_image) || capabilities.glCopyImageSubData == 0L) {
            return fallback("capability", "OpenGL43=" + capabilities.OpenGL43 + ", ARBcopy="
                + capabilities.GL_ARB_copy_image + ", function=" + (capabilities.glCopyImageSubData != 0L));
        }

        int readFramebuffer = GL11C.glGetInteger(GL30C.GL_READ_FRAMEBUFFER_BINDING);
        int readAttachment = GL11C.glGetInteger(GL11C.GL_READ_BUFFER);
        // Framebuffer 0 is the default framebuffer and has no texture to copy from. The read
        // buffer must be one of the sixteen color attachments so it can be queried as an
        // attachment below.
        if (readFramebuffer == 0 || readAttachment < GL30C.GL_COLOR_ATTACHMENT0 || readAttachment > GL30C.GL_COLOR_ATTACHMENT15) {
            return fallback("read-target", "attachment=" + readAttachment);
        }

        int status = GL30C.glCheckFramebufferStatus(GL30C.GL_READ_FRAMEBUFFER);
        if (status != GL30C.GL_FRAMEBUFFER_COMPLETE) {
            return fallback("incomplete", "source framebuffer");
        }
        // A renderbuffer attachment has no texture name to pass to the image copy.
        if (attachmentValue(readAttachment, GL30C.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_TYPE)
            != GL30C.GL_TEXTURE) {
            return fallback("object-type", "source is not a texture");
        }
        // The copy reads level 0 of a plain 2D texture, so a source attached at another level, at
        // a cube face or as a layered attachment is refused.
        if (attachmentValue(readAttachment, GL30C.GL_FRAMEBUFFER_ATTACHMENT_TEXTURE_LEVEL) != 0
            || attachmentValue(readAttachment, GL30C.GL_FRAMEBUFFER_ATTACHMENT_TEXTURE_CUBE_MAP_FACE) != 0
            || attachmentValue(readAttachment, GL32C.GL_FRAMEBUFFER_ATTACHMENT_LAYERED) != 0) {
            return fallback("attachment-shape", "source level/face/layers");
        }

        int sourceTexture = attachmentValue(readAttachment, GL30C.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
        int boundTexture = GL11C.glGetInteger(GL11C.GL_TEXTURE_BINDING_2D);
        // Both names must be real textures, and a source equal to the destination is refused.
        if (sourceTexture <= 0 || boundTexture <= 0 || sourceTexture == boundTexture) {
            return fallback("texture-identity", "same=" + (sourceTexture == boundTexture));
        }
        int sourceWidth;
        int sourceHeight;
        int sourceFormat;
        try {
            // Binds the source for a moment to read its level-0 size and format. The finally block
            // rebinds the caller's texture even if a query throws, so the later queries read the
            // destination.
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, sourceTexture);
            sourceWidth = textureValue(GL11C.GL_TEXTURE_WIDTH);
            sourceHeight = textureValue(GL11C.GL_TEXTURE_HEIGHT);
            sourceFormat = textureValue(GL11C.GL_TEXTURE_INTERNAL_FORMAT);
        } finally {
            GL11C.glBindTexture(GL11C.GL_TEXTURE_2D, boundTexture);
        }
        // The source and the bound destination must both equal the copy size and share one
        // internal format, because the image copy does no scaling. For example, a 1920x1080 source
        // into a 1280x720 destination falls back.
        if (sourceWidth != width || sourceHeight != height || textureValue(GL11C.GL_TEXTURE_WIDTH) != width
            || textureValue(GL11C.GL_TEXTURE_HEIGHT) != height || textureValue(GL11C.GL_TEXTURE_INTERNAL_FORMAT) != sourceFormat) {
            return fallback("storage", "source=" + sourceWidth + "x" + sourceHeight + ", copy="
                + width + "x" + height + ", format=" + sourceFormat);
        }
        if (!pixelProvenFormat(sourceFormat)) {
            return fallback("format", "format=" + sourceFormat);
        }

        // Copies one layer, depth 1, from level 0 at the origin of the source to the same place in
        // the destination.
        GL43C.glCopyImageSubData(
            sourceTexture,
            GL11C.GL_TEXTURE_2D,
            0,
            0,
            0,
            0,
            boundTexture,
            GL11C.GL_TEXTURE_2D,
            0,
            0,
            0,
            0,
            width,
            height,
            1
        );
        if (!logged) {
            logged = true;
            LOGGER.info(
                "D3D12 Iris swap-image adapter active; format=" + sourceFormat + ", dimensions="
                    + width + "x" + height
            );
        }
        return true;
    }

    private static int attachmentValue(int attachment, int parameter) {
        return GL30C.glGetFramebufferAttachmentParameteri(
            GL30C.GL_READ_FRAMEBUFFER,
            attachment,
            parameter
        );
    }

    private static int textureValue(int parameter) {
        return GL11C.glGetTexLevelParameteri(GL11C.GL_TEXTURE_2D, 0, parameter);
    }

    /**
     * Allow-list of internal formats; any other format falls back even when the two textures match
     * each other.
     */
    private static boolean pixelProvenFormat(int format) {
        return format == GL11C.GL_RGBA8
            || format == GL30C.GL_RGBA16F
            || format == GL30C.GL_RG16F
            || format == GL30C.GL_R32F
            || format == GL30C.GL_RGB16F
            || format == GL31C.GL_RGB8_SNORM
            || format == GL31C.GL_RGBA8_SNORM;
    }

    /**
     * Returns false so callers can return its value directly. The add result gates logging, so
     * repeated failures with the same reason stay silent even when the detail differs.
     */
    private static boolean fallback(String reason, String detail) {
        if (reportedFallbacks.add(reason)) {
            LOGGER.info("D3D12 Iris swap-image adapter fallback: " + reason + "; " + detail);
        }
        return false;
    }
}
