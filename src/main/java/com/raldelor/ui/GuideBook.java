/*
 * Turns the guide text held in this class into pages that fit a caller-chosen width and line
 * count. paginate runs each section's paragraphs through wrap, which asks the caller's measure
 * function for the width of growing prefixes and breaks lines greedily, then cuts the wrapped
 * lines into pages of at most linesPerPage lines. Pages never span two sections, and each page
 * records its section index, its part number within that section and the section title. The
 * returned list and every page's lines are immutable copies.
 */
package com.raldelor.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

final class GuideBook {
  /**
   * Paragraphs are wrapped one by one, so each paragraph starts on a fresh line, but no blank line
   * is put between them.
   */
  record Section(String title, List<String> paragraphs) {}
  /**
   * section is the index into SECTIONS, and part counts the pages of that section from zero, so a
   * title seen on part 1 or later means a continuation page.
   */
  record Page(int section, int part, String title, List<String> lines) {}

  /**
   * The order of this list fixes both the page order and the section indexes stored in each Page.
   */
  private static final List<Section> SECTIONS = List.of(
      section("Start here",
          "Install the pack version listed for the server you join. Main and Staging may"
              + " use different versions. Check the current update and download"
              + " instructions before connecting.",
          "Main: play.example:25565",
          "Staging: staging.play.example:25566. Staging progress may reset.",
          "Play Hub opens your server browser. Select your server there."),
      section("Hub rules",
          "Respect other players. No harassment, hate speech, cheating, exploits or duplication.",
          "Keep public paths and gateways clear. Do not grief community builds.",
          "Respect claims and player consent. Do not use pets, machines or armies to bypass protections or grief others."),
      section("Hub rules continued",
          "Use only server-approved trade systems when available. No scams; changing an offer requires both players to confirm again.",
          "No player-versus-player attacks in PvE. Entering the separate PvP mode will mean consenting to its published rules when it opens.",
          "Report bugs or recovery problems to the server team with the pack version and steps. Staff will never ask for your password.",
          "PvP Frontier is locked until v1.06. Trainer Sanctuary is locked until v1.07. A locked gate is not a playable destination."),
      section("Future mode plans",
          "PvP Frontier remains locked until v1.06. Its planned rules include hardcore losses and offline raids.",
          "When PvP opens, player loot is planned to go into a tombstone on death. Bank money and earned quest progress will be kept. Recovery and raid details will be published before it opens.",
          "Trainer Sanctuary remains locked until v1.07. When those modes open, PvE, PvP and Trainer will have separate items, money and progression."),
      section("Hub and help",
          "Monkey Plaza is the safe arrival hub. Hub intro below reopens its introduction; Back returns to this guide.",
          "Open Select Skin from the pause menu to change your BlockMonkey. Cosmetic choices grant no items or powers.",
          "On a configured server, /primalrealms hub requests a safe return without changing your bed or base. If travel is held or unavailable, ask the server team.",
          "Follow the hub's signed routes. Only enter destinations the server has opened; later modes stay locked."),
      section("Water and weather",
          "Watch your Water percentage and thermal status. Drink a plain water bottle, or use open water with BOTH hands empty. Carry water before a long expedition.",
          "Get out of water and rain first. To recover from cold, stand within two blocks of a lit campfire or burning furnace, with no solid wall between you and the heat. Unlit sources do not warm you. Recovery is gradual; watch the Cold percentage fall.",
          "Never stand in fire or lava to warm up. To cool down, leave hot areas and rest in a dry, temperate area. Shelter alone does not make an extreme biome temperate. Thermal words are not Celsius readings."),
      section("Food and recipes",
          "Use JEI to find recipes and ingredient uses. Farmer's Delight adds farming and cooking.",
          "AppleSkin helps show food values. Settings > Controls shows your current recipe bindings."),
      section("Wildlife and sanctuary",
          "Observe unfamiliar wildlife before approaching. Sanctuary protections apply in designated areas.",
          "Wild areas follow the server's mode and protection rules. Ask the server team if an area's rules are unclear."),
      section("Graphics",
          "Open Graphics Quality from the main menu or pause menu. Choose Light, High or Shaders Off.",
          "Wait for loading and read the result. High adds detail; performance depends on your PC.",
          "Use Shaders Off if you need a simpler view. Your gameplay and server stay the same."),
      section("Controls and help",
          "Settings > Controls shows your bindings. Tab moves focus; Enter activates a button; Escape returns.",
          "Use Select Skin for the BlockMonkey catalogue. Equipping a skin requires a supported server.",
          "For help, include the pack version and steps to reproduce the problem. Remove personal details from shared logs."));

  /**
   * measure is called once per code point on each growing prefix of a line, so it should be cheap
   * and give the same width for the same text.
   */
  static List<Page> paginate(int maxWidth, int linesPerPage, ToIntFunction<String> measure) {
    // Checked before any work, because a linesPerPage of zero would stop the offset loop below
    // from ever advancing.
    if (maxWidth < 1 || linesPerPage < 1) throw new IllegalArgumentException("Positive page dimensions required");
    ArrayList<Page> pages = new ArrayList<>();
    for (int index = 0; index < SECTIONS.size(); index++) {
      Section section = SECTIONS.get(index);
      ArrayList<String> lines = new ArrayList<>();
      // All paragraphs of a section feed one shared line list, so one page can hold the end of one
      // paragraph and the start of the next.
      for (String paragraph : section.paragraphs()) wrap(paragraph, maxWidth, measure, lines);
      int part = 0;
      // Example: a section that wraps to 7 lines with linesPerPage 3 gives parts 0, 1 and 2,
      // holding 3, 3 and 1 lines.
      for (int offset = 0; offset < lines.size(); offset += linesPerPage) {
        int end = Math.min(offset + linesPerPage, lines.size());
        // List.copyOf snapshots the subList view, so each page no longer depends on the working
        // list, which is dropped after this section.
        pages.add(new Page(index, part++, section.title(), List.copyOf(lines.subList(offset, end))));
      }
    }
    return List.copyOf(pages);
  }

  // Greedy word wrap by measured width; a single code point too wide for a line still gets its own line.
  private static void wrap(String text, int maxWidth, ToIntFunction<String> measure, List<String> out) {
    // Stripping first keeps the first line from starting with a space, and it turns a
    // whitespace-only paragraph into no lines at all.
    String remaining = text.strip();
    while (!remaining.isEmpty()) {
      int end = 0, lastSpace = -1;
      // Extends end one code point at a time while the measured prefix still fits; stepping by
      // charCount keeps surrogate pairs together.
      while (end < remaining.length()) {
        int codePoint = remaining.codePointAt(end);
        int next = end + Character.charCount(codePoint);
        if (measure.applyAsInt(remaining.substring(0, next)) > maxWidth) break;
        // Remembers the last whitespace that still fit, which becomes the break point when the
        // text runs past the width.
        if (Character.isWhitespace(codePoint)) lastSpace = end;
        end = next;
      }
      // Taking at least one code point keeps the outer loop advancing. Otherwise, when the text
      // overflows and a space fitted, the line breaks at that space. Example with one unit per
      // char and maxWidth 10: "hello world again" fits up to "hello worl", lastSpace is 5, so the
      // line is "hello". When no space fits, the word is cut at the width.
      if (end == 0) end = Character.charCount(remaining.codePointAt(0));
      else if (end < remaining.length() && lastSpace > 0) end = lastSpace;
      String line = remaining.substring(0, end).stripTrailing();
      if (!line.isEmpty()) out.add(line);
      // Dropping leading whitespace removes the space at the break, so the next line starts at a
      // word.
      remaining = remaining.substring(end).stripLeading();
    }
  }

  /**
   * Wraps the varargs in an immutable List.of, which also rejects a null paragraph.
   */
  private static Section section(String title, String... paragraphs) {
    return new Section(title, List.of(paragraphs));
  }
}
