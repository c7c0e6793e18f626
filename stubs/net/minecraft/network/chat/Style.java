// Stand-in for Minecraft's Style: only the click event, colour and underline this project sets.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ClickEvent clickEvent, ChatFormatting color, Boolean underlined) {
    public static final Style EMPTY = new Style(null, null, null);

    public Style withClickEvent(ClickEvent event) { return new Style(event, color, underlined); }
    public Style withColor(ChatFormatting value) { return new Style(clickEvent, value, underlined); }
    public Style withUnderlined(Boolean value) { return new Style(clickEvent, color, value); }
    public ClickEvent getClickEvent() { return clickEvent; }
}
