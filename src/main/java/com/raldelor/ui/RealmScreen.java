/*
 * Builds a single hub screen that shows one of several pages: a grid of links to the other pages,
 * a paginated field guide, appearance toggles or wardrobe controls. Settings live in a lazily
 * created preferences holder backed by a properties file in the config directory. Each settings
 * button writes a new settings value, rebuilds the widgets and records which control to refocus.
 * The next tick restores that focus, falling back along the guide's navigation buttons, and
 * requests immediate narration. Rendering and narration read the current page, the preferences
 * error and the cosmetics status each time they run.
 */
package com.raldelor.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.loading.FMLPaths;

public final class RealmScreen extends Screen {
    /**
     * The parent is where Back and onClose return, and it is the target the Home grid passes to
     * each page it opens.
     */
    private final Screen parent; private final Page page;
    Screen introParent() { return parent; }
    /**
     * Maps control ids to buttons so focus can be found again after a rebuild. Ids 0 to 10 are
     * settings controls, and 100 to 103 are the guide's Previous, Next, Back and Hub intro
     * buttons. activeControl holds an id only while a control's action runs.
     */
    private final Map<Integer, Button> controls = new HashMap<>(); private int activeControl = -1, focusAfterRebuild = -1;
    /**
     * The studio screen is cached together with the settings it was built from, so reopening it
     * with equal settings reuses the same instance.
     */
    private WardrobeStudioScreen studio;
    private WardrobeSettings studioSettings;

    private static final class Preferences {
        /**
         * The holder class defers creating the preferences object until the first settings access,
         * through normal JVM class initialisation.
         */
        static final UiPreferences INSTANCE = new UiPreferences(FMLPaths.CONFIGDIR.get().resolve("primalrealms-ui.properties"));
    }
    public static WardrobeSettings menuSettings() { return Preferences.INSTANCE.get(); }
    public static void selectMenuSkin(String styleId) {
        // Save the selected style and queue it for the client cosmetics.
        var selected = Preferences.INSTANCE.get().withStyleId(styleId);
        Preferences.INSTANCE.update(selected);
        ClientCosmetics.queue(selected);
    }
    private WardrobeSettings settings() { return Preferences.INSTANCE.get(); }
    /**
     * The id is captured before rebuildWidgets because init clears the controls map. When the
     * change did not come from a control click, for example the catalogue callback after returning
     * to this screen, the id is found by matching the focused widget against the map. If nothing
     * matches, the id stays -1 and tick does nothing.
     */
    private void change(WardrobeSettings next) {
        int controlIndex = activeControl;
        if (controlIndex < 0) {
            Iterator<Map.Entry<Integer, Button>> iterator = controls.entrySet().iterator();
            while (iterator.hasNext()) { var entry = iterator.next(); if (entry.getValue() == getFocused()) { controlIndex = entry.getKey(); break; } }
        }
        Preferences.INSTANCE.update(next); rebuildWidgets();
        // Keep keyboard and narrator focus on the activated control after the rebuild.
        focusAfterRebuild = controlIndex;
    }
    @Override public void tick() {
        super.tick();
        if (focusAfterRebuild < 0) return;
        // The pending id is cleared at once, so focus is restored on exactly one tick.
        Button focused = controls.get(focusAfterRebuild); focusAfterRebuild = -1;
        // If the stored guide button is missing or disabled, focus falls back to Previous, then
        // Next, then Back. Hub intro (103) is outside this chain.
        if (page == Page.GUIDE && (focused == null || !focused.active)) {
            // Section changes invalidate Previous/Next availability; Back stays constant.
            focused = controls.get(100);
            if (focused == null || !focused.active) focused = controls.get(101);
            if (focused == null || !focused.active) focused = controls.get(102);
        }
        if (focused != null) setFocused(focused);
        // Narrate the rebuilt screen right away.
        triggerImmediateNarration(false);
    }

    /**
     * The label is used as the screen title, the heading and the start of the narration.
     */
    public enum Page { HOME("The Canopy"), GUIDE("Field Guide"), WARDROBE("BlockMonkey Wardrobe"), CLASSES("Classes"), CLANS("Clan Lodge"), QUESTS("Expedition Journal"), MARKET("Banana Bazaar"), MAP("Expedition Map"), APPEARANCE("Appearance");
        final String label; Page(String label) { this.label = label; } }
    /**
     * The list is empty until the guide page is first initialised; guidePage indexes into it.
     */
    private List<GuideBook.Page> guidePages = List.of(); private int guidePage;
    public RealmScreen(Screen parent, Page page) { super(Component.literal(page.label)); this.parent = parent; this.page = page; }
    /**
     * On Home, eight links form two columns of up to 160 px. For example, at width 400 w is
     * min(160, 182) = 160 and x is 200 - 164 = 36, so the rows sit at y 55, 77, 99 and 121.
     */
    @Override protected void init() {
        controls.clear();
        if (page == Page.HOME) { Page[] pages={Page.GUIDE,Page.WARDROBE,Page.CLASSES,Page.CLANS,Page.QUESTS,Page.MARKET,Page.MAP,Page.APPEARANCE}; int w=Math.min(160,(width-36)/2); int x=width/2-w-4; for(int i=0;i<pages.length;i++){ Page p=pages[i]; addRenderableWidget(Button.builder(Component.literal(p.label), b->minecraft.setScreenAndShow(new RealmScreen(this,p))).bounds(x+(i%2)*(w+8),55+(i/2)*22,w,20).build()); } }
        else if (page == Page.GUIDE) {
            // Rebuild after resize without losing the current section or sub-page.
            int currentSection = guidePages.isEmpty() ? 0 : guidePages.get(guidePage).section();
            // On the first build, with no pages yet, both section and part default to 0.
            int currentPart = guidePages.isEmpty() ? 0 : guidePages.get(guidePage).part();
            // The buttons move up by 15 px when the preferences report an error, which leaves room
            // for the error line drawn at height - 39.
            int guideBottom = Preferences.INSTANCE.error().isEmpty() ? 50 : 65;
            // Windows shorter than 240 px start the text at y 42 instead of 64, matching the
            // compact layout in extractRenderState.
            int guideTop = height < 240 ? 42 : 64;
            // Lines per page use 12 px per line. At height 300 with no error, that is (300 - 50 -
            // 8 - 64) / 12 = 14 lines.
            guidePages = GuideBook.paginate(Math.max(1, width - 32), Math.max(1, (height - guideBottom - 8 - guideTop) / 12), font::width);
            // The loop picks the highest index in the old section whose part is not beyond the old
            // one. If section 2 was on part 3 and now has parts 0 and 1, it lands on part 1. If
            // the section is not found, the index stays 0.
            guidePage=0; for(int i=0;i<guidePages.size();i++) if(guidePages.get(i).section()==currentSection && guidePages.get(i).part()<=currentPart) guidePage=i;
            // The local width shadows the field. Three buttons with 6 px gaps take 3w + 12. At
            // width 400 each button is 100 px and x = (400 - 312) / 2 = 44.
            int width = Math.max(1, Math.min(100, (this.width - 40) / 3)); int x = (this.width - (width * 3 + 12)) / 2;
            Button previous = addRenderableWidget(Button.builder(Component.literal("Previous"), b -> changeGuide(-1)).bounds(x, height - guideBottom, width, 20).build());
            Button next = addRenderableWidget(Button.builder(Component.literal("Next"), b -> changeGuide(1)).bounds(x + width + 6, height - guideBottom, width, 20).build());
            Button resume = addRenderableWidget(Button.builder(Component.literal("Hub intro"), b -> minecraft.setScreenAndShow(parent instanceof HubArrivalScreen ? parent : HubArrivalScreen.reopen(this))).bounds(x + 2 * (width + 6), height - guideBottom, width, 20).build());
            previous.active=guidePage>0; next.active=guidePage+1<guidePages.size(); controls.put(100,previous); controls.put(101,next); controls.put(103,resume);
        }
        else if (page == Page.APPEARANCE) { control(0,"High contrast: "+settings().highContrast(),()->change(settings().withHighContrast(!settings().highContrast()))); control(1,"Reduced motion: "+settings().reducedMotion(),()->change(settings().withReducedMotion(!settings().reducedMotion()))); }
        else if (page == Page.WARDROBE) {
            control(0,"Catalogue: "+settings().styleId(),()->minecraft.setScreenAndShow(new WardrobeCatalogueScreen(this,s->change(settings().withStyleId(s)))));
            // Expression advances through the enum and wraps with modulo. In historical mode the
            // click changes nothing.
            control(1,settings().historical()?"Face: original source":"Expression: "+settings().expression(),()->{if(!settings().historical()) change(settings().withExpression(WardrobeSettings.Expression.values()[(settings().expression().ordinal()+1)%WardrobeSettings.Expression.values().length]));});
            // This toggles between BOY and GIRL; any other value becomes BOY.
            control(2,"Presentation: "+settings().presentation(),()->change(settings().withPresentation(settings().presentation()==WardrobeSettings.Presentation.BOY?WardrobeSettings.Presentation.GIRL:WardrobeSettings.Presentation.BOY)));
            control(3,"Lashes: "+settings().lashes(),()->change(settings().withLashes(!settings().lashes())));
            control(4,"Bow: "+settings().bow(),()->change(settings().withBow(!settings().bow())));
            control(5,"Glint: "+settings().glint(),()->change(settings().withGlint(!settings().glint())));
            control(6,"Blush: "+settings().blush(),()->change(settings().withBlush(!settings().blush())));
            // Head scale is stored in thousandths and rises by 10 per click. From 1340 it goes to
            // 1350 (label 1.35), and the next click resets it to 1000.
            control(7,"Head size: "+settings().headScaleMilli()/1000.0,()->change(settings().withHeadScaleMilli(settings().headScaleMilli()>=1350?1000:settings().headScaleMilli()+10)));
            // The next animation is chosen in list order and wraps. If the current one is not in
            // the list, indexOf gives -1 and the first entry is chosen.
            control(8,"Animation: "+settings().animation(),()->change(settings().withAnimation(settings().animations().get((settings().animations().indexOf(settings().animation())+1)%settings().animations().size()))));
            // Equip asks the server; the studio is reused while the settings stay unchanged.
            control(10,"Equip source model",()->{if(!ClientCosmetics.equip(settings())) ClientCosmetics.status="This server does not provide cosmetic selection."; minecraft.getNarrator().saySystemNow(Component.literal(ClientCosmetics.status));});
            control(9,"Open creation studio",()->{if(studio==null||!settings().equals(studioSettings)){studioSettings=settings(); studio=new WardrobeStudioScreen(this,studioSettings);} minecraft.setScreenAndShow(studio);});
        }
        Button back=addRenderableWidget(Button.builder(Component.literal("Back"), b->onClose()).bounds(width/2-60,height-25,120,20).build());
        // Back is the last focus fallback on guide pages.
        if (page == Page.GUIDE) controls.put(102, back);
    }
    private void changeGuide(int delta) {
        // The index is clamped to the valid pages. With an empty list, the upper bound is -1, so
        // the result is 0.
        guidePage = Math.max(0, Math.min(guidePages.size() - 1, guidePage + delta));
        rebuildWidgets();
        // A forward move that still has a next page keeps focus on Next. Otherwise focus goes to
        // Previous unless the guide is on the first page. Reaching the last page therefore focuses
        // Previous, and going back to page 0 focuses Next.
        focusAfterRebuild = delta > 0 && guidePage + 1 < guidePages.size() ? 101 : guidePage > 0 ? 100 : 101;
    }
    /**
     * Even ids sit in the left column and odd ids in the right, in rows of 22 px. Id 9 is row 4 on
     * the right, and id 10 is row 5 on the left. The finally block resets activeControl even when
     * the action throws.
     */
    private void control(int id,String label,Runnable action){int bw=Math.min(220,(width-24)/2); Button b=addRenderableWidget(Button.builder(Component.literal(label),x->{activeControl=id;try{action.run();} finally {activeControl=-1;}}).bounds(width/2-bw-3+(id%2)*(bw+6),54+(id/2)*22,bw,20).build()); controls.put(id,b);}    
    @Override public void onClose() { minecraft.setScreenAndShow(parent); }
    @Override public Component getNarrationMessage() {
        MutableComponent m = Component.literal(page.label).append(". ");
        // Guide narration reads the title, a one-based page count and every line on the page.
        if (page == Page.GUIDE && !guidePages.isEmpty()) { var p = guidePages.get(guidePage); m.append(p.title() + ". Page " + (guidePage + 1) + " of " + guidePages.size() + ". " + String.join(" ", p.lines())); }
        else if (page == Page.HOME) m.append("Go wild. Build your realm."); else m.append(String.join(" ", copy(page)));
        if (page == Page.WARDROBE && !ClientCosmetics.statusFor(settings()).isEmpty()) m.append(" ").append(ClientCosmetics.statusFor(settings()));
        if (!Preferences.INSTANCE.error().isEmpty()) m.append(" Error: ").append(Preferences.INSTANCE.error());
        return m;
    }
    /**
     * The guide branch draws its own layout and returns early, so the shared heading and page copy
     * below are skipped.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float delta){ JungleTheme.screen(graphics,width,height,settings().highContrast());
        if (page == Page.GUIDE && !guidePages.isEmpty()) {
            var p=guidePages.get(guidePage); boolean compact=height<240;
            // Compact windows skip the title banner to leave room for the page text.
            if(!compact) graphics.centeredText(font,"MONKEY BUSINESS: PRIMAL REALMS",width/2,13,0xFFFFD565);
            graphics.centeredText(font,"Field Guide",width/2,compact?8:30,0xFFF5F0D9);
            // The page counter is right-aligned to a 16 px margin by subtracting its rendered
            // width.
            String count=(guidePage+1)+" / "+guidePages.size(); int topY=compact?24:46;
            graphics.text(font,p.title(),16,topY,0xFFFFD565); graphics.text(font,count,width-16-font.width(count),topY,0xFFC7CFBE);
            int y=compact?42:64; for(String line:p.lines()){graphics.text(font,line,16,y,0xFFF5F0D9);y+=12;}
            if(!Preferences.INSTANCE.error().isEmpty()) graphics.centeredText(font,font.plainSubstrByWidth(Preferences.INSTANCE.error(),width-16),width/2,height-39,0xFFFFD565);
            super.extractRenderState(graphics,mouseX,mouseY,delta); return;
        }
        // Body copy starts lower on Appearance so it sits below the toggle row, and higher on
        // Wardrobe. Each line is cut to the screen width minus 16 px.
        graphics.centeredText(font,"MONKEY BUSINESS: PRIMAL REALMS",width/2,13,0xFFFFD565); graphics.centeredText(font,page.label,width/2,30,0xFFF5F0D9); if(page==Page.HOME) graphics.centeredText(font,"Go wild. Build your realm.",width/2,43,0xFFC7CFBE); else{int y=page==Page.APPEARANCE?92:page==Page.WARDROBE?43:58; for(String line:copy(page)){graphics.centeredText(font,font.plainSubstrByWidth(line,width-16),width/2,y,0xFFF5F0D9);y+=13;}} if(page==Page.WARDROBE) graphics.centeredText(font,font.plainSubstrByWidth(ClientCosmetics.statusFor(settings()),width-16),width/2,height-52,0xFFFFD565); if(!Preferences.INSTANCE.error().isEmpty()) graphics.centeredText(font,font.plainSubstrByWidth(Preferences.INSTANCE.error(),width-16),width/2,height-39,0xFFFFD565); super.extractRenderState(graphics,mouseX,mouseY,delta); }
    /**
     * Static explanatory lines for each page; Guide and Home have none here.
     */
    private static List<String> copy(Page p){return switch(p){case GUIDE->List.of();case WARDROBE->List.of("Edits export locally; Equip saves the source skin.");case CLASSES->List.of("Class choices belong to the server.","Selection and respec are unavailable","until a verified class adapter is connected.");case CLANS->List.of("Clan and territory state is server-owned.","No member list or land claim is fabricated.","Server adapter not connected.");case QUESTS->List.of("Quest progress and rewards are server-owned.","No reward claims are sent from this screen.","Server adapter not connected.");case MARKET->List.of("Mode economies stay separate.","No shared wallet, checkout or trade is invented.","Server adapter not connected.");case MAP->List.of("The Canopy expedition map","No teleport or live map state is fabricated.","Map adapter not connected.");case APPEARANCE->List.of("Static jungle / temple frame","No motion effects; native keyboard navigation.");default->List.of();};}
}
