/*
 * Holder class that cannot be instantiated because of its private constructor, and that declares
 * no other members.
 */
package cobblemon.battlehub.fabric.client;

public final class ModMenuIntegration {
    private ModMenuIntegration() {
    }
}
