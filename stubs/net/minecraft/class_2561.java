// Stand-in for Minecraft's Text (intermediary class_2561): literal/translatable content, style and siblings; JSON reading.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Message;

import java.util.List;

public interface class_2561 extends Message, class_5348 {
    String getString();
    /** getStyle. */
    class_2583 method_10866();
    /** getSiblings. */
    List<class_2561> method_10855();

    /** asOrderedText: every code point with its effective style. */
    default class_5481 method_30937() {
        return visitor -> class_5250.visit(this, class_2583.field_24360, visitor, new int[1]);
    }

    static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }
    static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }
    static class_5250 method_43473() { return method_43470(""); }

    /** Text.Serialization: reads the vanilla/Adventure JSON text form. */
    final class class_2562 {
        private class_2562() {}

        public static class_5250 method_10877(String json, class_7225.class_7874 registries) {
            JsonElement el = JsonParser.parseString(json);
            return el.isJsonNull() ? null : parse(el);
        }

        private static class_5250 parse(JsonElement el) {
            if (el.isJsonPrimitive()) return method_43470(el.getAsString());
            if (el.isJsonArray()) {
                JsonArray arr = el.getAsJsonArray();
                class_5250 first = parse(arr.get(0));
                for (int i = 1; i < arr.size(); i++) first.method_10852(parse(arr.get(i)));
                return first;
            }
            JsonObject o = el.getAsJsonObject();
            class_5250 t;
            if (o.has("translate")) {
                JsonArray with = o.has("with") ? o.getAsJsonArray("with") : new JsonArray();
                Object[] args = new Object[with.size()];
                for (int i = 0; i < args.length; i++) args[i] = parse(with.get(i));
                t = method_43469(o.get("translate").getAsString(), args);
            } else {
                // Only the translate and text keys give content here, so keybind, score, selector
                // and nbt objects read as empty text, unlike Minecraft, which parses those
                // contents.
                t = method_43470(o.has("text") ? o.get("text").getAsString() : "");
            }
            // Font and insertion keys are not read here, whereas Minecraft's Style keeps both.
            class_2583 s = class_2583.field_24360;
            if (o.has("color")) {
                String c = o.get("color").getAsString();
                s = c.startsWith("#") ? s.method_36139(Integer.parseInt(c.substring(1), 16)) : s.method_10977(class_124.method_533(c));
            }
            if (o.has("bold")) s = s.method_10982(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.method_10978(o.get("italic").getAsBoolean());
            if (o.has("underlined")) s = s.withUnderline(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) s = s.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) s = s.withObfuscated(o.get("obfuscated").getAsBoolean());
            JsonObject click = o.has("clickEvent") ? o.getAsJsonObject("clickEvent") : o.has("click_event") ? o.getAsJsonObject("click_event") : null;
            if (click != null) {
                class_2558.class_2559 action = class_2558.class_2559.byName(click.get("action").getAsString());
                String value = null;
                for (String k : new String[]{"value", "url", "command", "path", "page"}) if (click.has(k)) { value = click.get(k).getAsString(); break; }
                if (action != null) s = s.method_10958(new class_2558(action, value));
            }
            JsonObject hover = o.has("hoverEvent") ? o.getAsJsonObject("hoverEvent") : o.has("hover_event") ? o.getAsJsonObject("hover_event") : null;
            // Hover actions other than show_text are dropped in this stub; Minecraft also reads
            // show_item and show_entity.
            if (hover != null && "show_text".equals(hover.get("action").getAsString())) {
                JsonElement v = hover.has("contents") ? hover.get("contents") : hover.has("value") ? hover.get("value") : hover.get("text");
                if (v != null) s = s.method_10949(new class_2568(class_2568.class_5247.field_24342, parse(v)));
            }
            t.method_10862(s);
            if (o.has("extra")) for (JsonElement e : o.getAsJsonArray("extra")) t.method_10852(parse(e));
            return t;
        }
    }
}
