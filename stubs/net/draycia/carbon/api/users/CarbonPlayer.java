// Stand-in for Carbon Chat's CarbonPlayer: only the name.
package net.draycia.carbon.api.users;

public interface CarbonPlayer {
    String username();
}
