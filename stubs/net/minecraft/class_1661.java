// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): the 36 main slots.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>();

    public class_1661() {
        for (int i = 0; i < 36; i++) field_7547.add(class_1799.field_8037);
    }

    /**
     * Main slots only; Minecraft's size() is 41 with armor and offhand.
     */
    public int method_5439() { return field_7547.size(); }
    public class_1799 method_5438(int slot) { return field_7547.get(slot); }
    /** removeStack(slot, amount): splits off up to amount items. */
    public class_1799 method_5434(int slot, int amount) {
        class_1799 s = field_7547.get(slot);
        if (s.method_7960() || amount <= 0) return class_1799.field_8037;
        class_1799 taken = s.method_7972();
        taken.method_7939(Math.min(amount, s.method_7947()));
        s.method_7934(taken.method_7947());
        if (s.method_7960()) field_7547.set(slot, class_1799.field_8037);
        return taken;
    }
    /** insertStack: merges into stacks of the same item, then empty slots; the given stack shrinks by what went in. */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        for (class_1799 s : field_7547) {
            // Same item suffices; Minecraft also needs equal components to merge.
            if (!s.method_7960() && s.method_7909() == stack.method_7909() && s.method_7947() < s.method_7914()) {
                int move = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(move);
                stack.method_7934(move);
                if (stack.method_7960()) return true;
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int move = Math.min(stack.method_7947(), stack.method_7914());
                class_1799 put = stack.method_7972();
                put.method_7939(move);
                field_7547.set(i, put);
                stack.method_7934(move);
            }
        }
        return stack.method_7947() < before;
    }
    /** count of an item in the main slots. */
    public int method_18861(class_1792 item) {
        int n = 0;
        for (class_1799 s : field_7547) if (!s.method_7960() && s.method_7909() == item) n += s.method_7947();
        return n;
    }
}
