/*
 * Shows a locally loaded wardrobe model as a 192x192 software-rendered preview beside a grid of
 * buttons that rotate, animate, select, clone, add, delete, paint, transform, import and export
 * its cubes. Each button edits shared state (model, selected, yaw, time, status) that
 * extractRenderState reads every frame. That method advances the animation clock from real time
 * and refreshes the preview at most every 100 ms, and removed releases the texture so a later
 * frame recreates it.
 */
package com.raldelor.ui;

import java.nio.file.Files;
import java.util.Comparator;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.loading.FMLPaths;

public final class WardrobeStudioScreen extends Screen {
    /**
     * selected indexes model.cubes and time is animation seconds. previous holds the last frame's
     * nanoTime, where 0 means no earlier frame. deleteArmed is the part index awaiting delete
     * confirmation (-1 for none) until the nanoTime deleteUntil.
     */
    private final Screen parent; private WardrobeSettings settings; private WardrobeModel model; private DynamicTexture preview; private final Identifier image = Identifier.fromNamespaceAndPath("primalrealms_ui", "studio_preview"); private int selected; private double yaw=-25, time; private boolean playing=true; private long previous,lastFrame; private String status=""; private int deleteArmed=-1; private long deleteUntil;
    /**
     * If loading throws, model stays null, so init adds only the Back button and rendering skips
     * the preview.
     */
    public WardrobeStudioScreen(Screen parent, WardrobeSettings settings) { super(Component.literal("BlockMonkey Studio")); this.parent=parent; this.settings=settings; try{model=WardrobeModel.load(settings);}catch(Exception ex){status="Local model could not load.";} }
    /**
     * Buttons fill the right half in two columns starting at y 38, with rows 22 px apart. For
     * example, width 320 gives x 164 and w 72, which is under 90, so long labels shorten while
     * tooltip and narration keep the full text. Narration repeats only if the action left this
     * screen open.
     */
    private void button(int row, int col, String label, Runnable action){ int x=width/2+4, w=Math.max(68,(width-x-12)/2); String shown=w<90?switch(label){case "Previous part"->"Prev part";case "Export creation"->"Export";default->label;}:label; addRenderableWidget(Button.builder(Component.literal(shown),b->{action.run(); if(minecraft.gui.screen()==this) minecraft.getNarrator().saySystemNow(getNarrationMessage());}).bounds(x+col*(w+4),38+row*22,w,20).tooltip(Tooltip.create(Component.literal(label))).createNarration(s->Component.literal(label)).build()); }
    /**
     * Part numbers are spoken 1-based.
     */
    @Override public Component getNarrationMessage(){MutableComponent text=Component.literal("BlockMonkey Studio. "+playbackState()+". "); if(model!=null&&!model.cubes.isEmpty())text.append("Part "+(selected+1)+" of "+model.cubes.size()+": "+model.cubes.get(selected).id+". "); if(!status.isEmpty())text.append(status); return text;}
    private String playbackState(){return settings.reducedMotion()?"Preview static: reduced motion":playing?"Preview playing":"Preview paused";}
    /**
     * Load latest reads the newest BlockMonkey-*.zip export by modification time; if none exists,
     * orElseThrow lands in the catch and the session is kept. Previous part adds the size before
     * the modulo, so index 0 of 5 wraps to 4. Clone and Add stop at 128 cubes and select the
     * appended copy. Delete needs two presses on the same part within 3 s, never removes the last
     * cube, and clamps selected, so deleting index 3 of 4 selects 2. The step buttons pause
     * playback and keep time at or above 0.
     */
    @Override protected void init(){ if(model!=null){ button(0,0,"Turn left",()->yaw-=30); button(0,1,"Turn right",()->yaw+=30); button(1,0,"Play / pause",()->playing=!playing); button(1,1,"Load latest",()->{try(var stream=Files.list(FMLPaths.GAMEDIR.get().resolve("primalrealms-ui-exports"))){var loaded=WardrobeExport.read(stream.filter(p->p.getFileName().toString().startsWith("BlockMonkey-")&&p.toString().endsWith(".zip")).max(Comparator.comparingLong(p->p.toFile().lastModified())).orElseThrow());model=loaded.model();settings=loaded.settings();selected=0;deleteArmed=-1;time=0;status="Loaded local creation.";}catch(Exception ex){status="No valid local export found; session retained.";}}); button(2,0,"Previous part",()->selected=(selected+model.cubes.size()-1)%model.cubes.size()); button(2,1,"Next part",()->selected=(selected+1)%model.cubes.size()); button(3,0,"Paint faces",()->minecraft.setScreenAndShow(new TextureEditorScreen(this,model.cubes.get(selected)))); button(3,1,"Clone part",()->{if(model.cubes.size()<128){model.copyCube(selected);selected=model.cubes.size()-1;}}); button(4,0,"Add cube",()->{if(model.cubes.size()<128){var cube=model.copyCube(selected);cube.feature=null;cube.visible=true;cube.size=new double[]{2,2,2};cube.offset=new double[]{0,0,0};cube.rotation=new double[]{0,0,0};selected=model.cubes.size()-1;}}); button(4,1,"Delete part",()->{ if(model.cubes.size()>1){ long now=System.nanoTime(); if(deleteArmed==selected&&now<=deleteUntil){model.cubes.remove(selected);selected=Math.min(selected,model.cubes.size()-1);deleteArmed=-1;status="Part deleted.";} else {deleteArmed=selected;deleteUntil=now+3_000_000_000L;status="Press Delete part again within 3 seconds to confirm.";}} }); button(5,0,"Transform",()->minecraft.setScreenAndShow(new PartTransformScreen(this,model.cubes.get(selected)))); button(5,1,"Export creation",()->{try{var path=WardrobeExport.write(FMLPaths.GAMEDIR.get().resolve("primalrealms-ui-exports"),model,settings);status="Export saved: "+path.getFileName();}catch(Exception ex){status="Export failed; creation remains in this session.";}}); button(6,0,"Step -0.1s",()->{playing=false;time=Math.max(0,time-0.1);}); button(6,1,"Step +0.1s",()->{playing=false;time+=0.1;}); }
        // Back is added even when no model loaded, so the screen can always be left.
        addRenderableWidget(Button.builder(Component.literal("Back (keep session)"),b->onClose()).bounds(8,height-25,150,20).build()); }
    /**
     * Each frame adds at most 0.1 s, so a 2 s stall advances time by only 0.1. previous updates
     * even while paused, so resuming does not jump. Pixels are copied row-major (y*192+x) and
     * drawn scaled to fit the left half.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor graphics,int mouseX,int mouseY,float partialTick){JungleTheme.screen(graphics,width,height,settings.highContrast());graphics.centeredText(font,"BLOCKMONKEY · LOCAL CREATION STUDIO",width/2,12,0xFFFFD565);long now=System.nanoTime();if(previous!=0&&playing&&!settings.reducedMotion())time+=Math.min(0.1,(now-previous)/1_000_000_000.0);previous=now; if(model!=null){if(preview==null){preview=new DynamicTexture("BlockMonkey local preview",192,192,true);minecraft.getTextureManager().register(image,preview);} if(now-lastFrame>100_000_000L){int[] pixels=WardrobeMesh.renderStudio(model,settings,time,192,192,yaw);for(int y=0;y<192;y++)for(int x=0;x<192;x++)preview.getPixels().setPixel(x,y,pixels[y*192+x]);preview.upload();lastFrame=now;} int size=Math.min(width/2-12,height-110);graphics.blit(RenderPipelines.GUI_TEXTURED,image,8,35,0,0,size,size,192,192,192,192);graphics.text(font,"Part "+(selected+1)+" / "+model.cubes.size(),8,height-65,0xFFF5F0D9);graphics.text(font,font.plainSubstrByWidth(model.cubes.get(selected).id,Math.max(1,width/2-20)),8,height-53,0xFFF5F0D9);} graphics.text(font,font.plainSubstrByWidth(playbackState()+(status.isEmpty()?"":". "+status),width-16),8,height-38,0xFFFFD565);super.extractRenderState(graphics,mouseX,mouseY,partialTick); }
    @Override public void onClose(){minecraft.setScreenAndShow(parent);}
    /**
     * Releasing the texture and zeroing previous lets a return from a subscreen rebuild the
     * preview and skip the time spent away.
     */
    @Override public void removed(){if(preview!=null){minecraft.getTextureManager().release(image);preview=null;}previous=0;}
}
