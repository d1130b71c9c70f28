// Stand-in for the Aliyun Player SDK (not served by any registry): a player's configuration
// object, which the player only stores and hands back.
package config;

public class PlayerConfig {
}
