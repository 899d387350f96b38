// Stand-in for Minecraft's DrawContext (intermediary class_332): records the text and the entity models drawn; fills, textures and items are ignored.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_332 {
    /** A text drawn: plain string (format codes dropped), screen position after the pose, colour, and whether a scissor box hid it. */
    public record DrawnText(String text, int x, int y, int color, boolean clipped) {}
    /** An entity model drawn in the world: the entity and the model's matrix. */
    public record DrawnModel(class_1297 entity, Matrix4f pose) {}

    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnModel> models = new ArrayList<>();

    /** getMatrices. */
    public class_4587 method_51448() { return matrices; }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}
    /** setShaderColor. */
    public void method_51422(float r, float g, float b, float a) {}

    /** drawTexture(id, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}
    /** drawItem. */
    public void method_51427(class_1799 stack, int x, int y) {}

    /** drawTextWithShadow (string). */
    public int method_25303(class_327 tr, String text, int x, int y, int color) { return record(tr, text, x, y, color); }
    /** drawText (string, shadow flag). */
    public int method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) { return record(tr, text, x, y, color); }
    /** drawTextWithShadow (ordered text). */
    public int method_35720(class_327 tr, class_5481 text, int x, int y, int color) { return record(tr, class_327.plain(text), x, y, color); }
    /** drawText (text, shadow flag). */
    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) { return record(tr, text.getString(), x, y, color); }

    /** drawTooltip: each line is recorded, placed right of and above the mouse like the vanilla tooltip. */
    public void method_51434(class_327 tr, List<class_2561> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) record(tr, lines.get(i).getString(), x + 12, y - 12 + i * 10 + (i > 0 ? 2 : 0), 0xFFFFFFFF);
    }

    /** enableScissor: window-scaled coordinates, not moved by the pose; nested boxes intersect. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] box = {x1, y1, x2, y2}, top = scissors.peek();
        if (top != null) box = new int[] {Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])};
        scissors.push(box);
    }

    /** disableScissor: back to the enclosing box. */
    public void method_44380() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    private int record(class_327 tr, String text, int x, int y, int color) {
        String plain = plain(text);
        Vector4f p = new Vector4f(x, y, 0, 1).mul(matrices.method_23760().method_23761());
        int sx = Math.round(p.x()), sy = Math.round(p.y());
        texts.add(new DrawnText(plain, sx, sy, color, !visible(sx, sy)));
        // Returns x plus width even for shadowed text; TextRenderer adds 1 when a shadow is drawn.
        return x + tr.method_1727(text);
    }

    /** Whether a point shows through the active scissor boxes (this context's and RenderSystem's). */
    private boolean visible(int x, int y) {
        int[] top = scissors.peek();
        if (top != null && (x < top[0] || x >= top[2] || y < top[1] || y >= top[3])) return false;
        int[] rs = RenderSystem.getScissor();
        if (rs == null) return true;
        class_1041 w = class_310.method_1551().method_22683();
        double s = w.method_4495(), gx = x * s, gy = w.method_4506() - y * s;
        return gx >= rs[0] && gx < rs[0] + rs[2] && gy > rs[1] && gy <= rs[1] + rs[3];
    }

    private static String plain(String text) {
        StringBuilder sb = new StringBuilder();
        for (class_5225.StyledChar c : class_5225.chars(text, class_2583.field_24360)) sb.appendCodePoint(c.cp());
        return sb.toString();
    }

    /** Stand-in hook: the frame's buffers for the world's entities (standin.ClientHost.render). */
    public class_4597 modelBuffers() { return (entity, pose) -> models.add(new DrawnModel(entity, new Matrix4f(pose.method_23760().method_23761()))); }

    /** The entity models drawn, in order (host side, for tests). */
    public List<DrawnModel> getDrawnModels() { return models; }

    /** Every text drawn, in order, including clipped ones (host side, for tests). */
    public List<DrawnText> getTextRecords() { return texts; }

    /** The visible texts drawn, in order, as plain strings (host side, for tests). */
    public List<String> getDrawnTexts() { return texts.stream().filter(t -> !t.clipped()).map(DrawnText::text).toList(); }
}
