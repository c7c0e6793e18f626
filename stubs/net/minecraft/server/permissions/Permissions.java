// Stand-in for Minecraft's Permissions: the command-level permissions this project checks.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_ADMIN = new Permission.HasCommandLevel(PermissionLevel.ADMINS);
    public static final Permission COMMANDS_OWNER = new Permission.HasCommandLevel(PermissionLevel.OWNERS);

    private Permissions() {}
}
