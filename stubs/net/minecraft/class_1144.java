// Stand-in for Minecraft's SoundManager (intermediary class_1144): records every sound played, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();

    /** play. */
    public void method_4873(class_1113 sound) { played.add(sound); }

    /** The sounds played so far (host side, for tests). */
    public List<class_1113> getPlayed() { return played; }
}
