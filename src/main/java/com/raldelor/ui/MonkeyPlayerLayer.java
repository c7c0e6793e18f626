/*
 * Replaces the vanilla player body with a posed wardrobe model. A render layer is attached to
 * every player skin renderer, and it draws the faces of that model as custom geometry from a
 * per-choice atlas texture. Static helpers bend vanilla armor boxes, leg armor, capes, elytra,
 * held items and the first-person arm to match the same posed model. All paths share the static
 * assets cache and the failed set. Each entry point first resolves an asset; when none is
 * available it returns early, and vanilla rendering stays in effect.
 */
package com.raldelor.ui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.raldelor.cosmetics.CosmeticChoice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.equipment.ElytraModel;
import net.minecraft.client.model.player.PlayerCapeModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;

import org.joml.Matrix4f;

/**
 * Layer instances hold no state of their own; everything they draw comes from the static cache.
 */
public final class MonkeyPlayerLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
    // Order in which the corners of each quad are emitted.
    private static final int[] NATIVE_QUAD_ORDER={0,1,2,3};
    /**
     * Per-choice bundle built once. fit is the fit that is active for a given frame, and assetFor
     * swaps it for crouchFit or mountedFit. headParts holds the ids of cubes on head bones, and
     * coveredHeadwear is the subset of those that a closed helmet hides.
     */
    private record Asset(WardrobeModel model, WardrobeSettings settings, Identifier atlas, PlayerModelFit fit, PlayerModelFit crouchFit, PlayerModelFit mountedFit, Set<String> headParts, Set<String> coveredHeadwear) {}
    /**
     * Filled lazily by asset(). Nothing in this class removes entries, so each choice builds its
     * model and registers its texture at most once.
     */
    private static final Map<CosmeticChoice, Asset> assets = new HashMap<>();
    /**
     * Checked before the cache, so a choice whose build threw is not rebuilt on every frame.
     */
    private static final Set<CosmeticChoice> failed = new HashSet<>();
    private MonkeyPlayerLayer(AvatarRenderer<AbstractClientPlayer> renderer) { super(renderer); }
    /**
     * Each skin type gets its own layer instance. Skin types without a renderer are skipped.
     */
    public static void addLayers(EntityRenderersEvent.AddLayers event){
        for (PlayerModelType type : event.getSkins()) {
            AvatarRenderer<AbstractClientPlayer> renderer = event.getPlayerRenderer(type);
            if (renderer != null) renderer.addLayer(new MonkeyPlayerLayer(renderer));
        }
    }
    // Builds the model and uploads its atlas once per choice; a choice that fails is remembered and the vanilla skin stays.
    private static Asset asset(CosmeticChoice choice){
        // A null choice means the entity has no cosmetic.
        if(choice==null || failed.contains(choice)) return null;
        // The lambda cannot throw checked exceptions, so failures from image decoding or model
        // loading are wrapped. computeIfAbsent then stores nothing, and the outer catch records
        // the choice as failed.
        try{return assets.computeIfAbsent(choice, value->{try{
            // Female presentation uses the girl variant with bow, lashes and blush.
            boolean girl = value.presentation()==CosmeticChoice.Presentation.FEMALE;
            WardrobeSettings core=WardrobeSettings.DEFAULT
                    .withStyleId(value.style()).withPresentation(girl?WardrobeSettings.Presentation.GIRL:WardrobeSettings.Presentation.BOY)
                    .withBow(girl).withLashes(girl).withBlush(girl).withAnimation(WardrobeSettings.Animation.pose);
            WardrobeModel model=WardrobeModel.load(core);
            PlayerModelFit fit=PlayerModelFit.from(model,core);
            BufferedImage source=ImageIO.read(new ByteArrayInputStream(WardrobeExport.atlas(model)));
            DynamicTexture texture=new DynamicTexture("BlockMonkey player atlas",source.getWidth(),source.getHeight(),true);
            // Copies the decoded image into the texture one pixel at a time. The texture has the
            // same width and height as the decoded image.
            for(int y=0;y<source.getHeight();y++) for(int x=0;x<source.getWidth();x++) texture.getPixels().setPixel(x,y,source.getRGB(x,y));
            texture.upload();
            // The texture id is built from the style and the presentation's wire name, so the same
            // style in different presentations gets separate atlases.
            Identifier atlas=Identifier.fromNamespaceAndPath("primalrealms_ui","player/"+value.style()+"_"+value.presentation().wire());
            Minecraft.getInstance().getTextureManager().register(atlas,texture);
            // Bones under the head, then the cubes on them, then those a closed helmet covers.
            Set<String> parts=new HashSet<>(); for(WardrobeModel.Bone bone:model.definition.bones()) if(bone.name().equals("head") || parts.contains(bone.parent())) parts.add(bone.name());
            Set<String> headCubes=new HashSet<>(); for(WardrobeModel.Cube cube:model.cubes) if(parts.contains(cube.bone)) headCubes.add(cube.id);
            Set<String> covered=new HashSet<>(); for(WardrobeModel.Cube cube:model.cubes) if(headCubes.contains(cube.id) && HelmetAccessoryVisibility.covered(cube.id)) covered.add(cube.id);
            // The crouch fit comes from the three-argument overload. Both sets are immutable
            // copies.
            return new Asset(model,core,atlas,fit,PlayerModelFit.from(model,core,true),PlayerModelFit.mounted(model,core),Set.copyOf(headCubes),Set.copyOf(covered));
        }catch(Exception ex){throw new IllegalStateException(ex);}});
        }catch(Exception ex){failed.add(choice);ClientCosmetics.status="Model unavailable; vanilla skin retained.";return null;}
    }
    // Passengers use the mounted fit and crouching players the crouch fit.
    private static Asset assetFor(AvatarRenderState state){
        // Returns the cached asset itself, or a copy with only the active fit replaced.
        Asset resolved=asset(ClientCosmetics.forEntity(state.id));
        if(resolved==null) return null;
        // The passenger check wins: a crouching passenger still uses the mounted fit.
        if(state.isPassenger) return new Asset(resolved.model,resolved.settings,resolved.atlas,resolved.mountedFit,resolved.crouchFit,resolved.mountedFit,resolved.headParts,resolved.coveredHeadwear);
        if(!state.isCrouching) return resolved;
        return new Asset(resolved.model,resolved.settings,resolved.atlas,resolved.crouchFit,resolved.crouchFit,resolved.mountedFit,resolved.headParts,resolved.coveredHeadwear);
    }
    /**
     * Used as a readiness probe, and it can trigger the first build of a choice.
     */
    public static boolean ready(AvatarRenderState state){return asset(ClientCosmetics.forEntity(state.id))!=null;}
    private static Map<WardrobeAnimation.Channel,Double> animationOverrides(Asset asset,WardrobeSettings settings,AvatarRenderState state){
        // An off-hand swing uses the arm opposite the main arm.
        InteractionHand hand=state.currentSwing==null?InteractionHand.MAIN_HAND:state.currentSwing.hand();
        HumanoidArm mainArm=state.mainArm==null?HumanoidArm.RIGHT:state.mainArm;
        // Example: with mainArm LEFT and an OFF_HAND swing, the right arm swings. A null mainArm
        // counts as RIGHT.
        HumanoidArm swingingArm=hand==InteractionHand.OFF_HAND?mainArm.getOpposite():mainArm;
        // Ticks are divided by 20 to give seconds. Each later stage takes the previous stage's
        // map, so the order runs locomotion, then item use, then swing, then body pose.
        Map<WardrobeAnimation.Channel,Double> locomotion=MonkeyActionPose.overrides(asset.model,settings,state.ageInTicks/20.0,state.yRot,state.xRot,false,0.0,false);
        Map<WardrobeAnimation.Channel,Double> itemPose=MonkeyUsePose.applyState(asset.model,locomotion,state);
        // Swing progress is 0 when no swing is active. The using-item flag is true only when the
        // hand being used is the hand that swings.
        Map<WardrobeAnimation.Channel,Double> armed=MonkeyActionPose.swing(asset.model,itemPose,swingingArm==HumanoidArm.LEFT,state.currentSwing==null?0:state.swingAnimation,state.isUsingItem && state.useItemHand==hand);
        return MonkeyBodyPose.apply(asset.model,armed,state.isCrouching,state.isPassenger);
    }
    /**
     * Returns false when no asset exists, so the caller keeps the vanilla item placement.
     * Otherwise it applies the root part transform, then the paw matrix, to the pose stack.
     */
    public static boolean itemInPaw(PlayerModel model,AvatarRenderState state,HumanoidArm arm,PoseStack poseStack){
        Asset resolved=assetFor(state);if(resolved==null)return false;
        // Walk is chosen when speed is above 0.05, and passengers always idle. fitHelmet, fitWings
        // and submit use the same choice, so held items, armor and body stay in the same pose.
        WardrobeSettings.Animation animationState=!state.isPassenger && state.walkAnimationSpeed>0.05?WardrobeSettings.Animation.walk:WardrobeSettings.Animation.idle;
        WardrobeSettings settings=resolved.settings.withAnimation(animationState).withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        Map<String,double[]> pose=WardrobeMesh.boneTransforms(resolved.model,settings,state.ageInTicks/20.0,animationOverrides(resolved,settings,state));
        PawItemFit fit=PawItemFit.from(resolved.model,resolved.fit,pose,arm==HumanoidArm.LEFT);
        model.root().translateAndRotate(poseStack);poseStack.mulPose(new Matrix4f().set(fit.matrix()));return true;
    }
    /**
     * Maps each vanilla part onto a named wardrobe cube. If a named cube is missing or not
     * visible, orElseThrow throws NoSuchElementException.
     */
    public static void fitHelmet(HumanoidModel<?> model,AvatarRenderState state){
        Asset resolved=assetFor(state); if(resolved==null) return;
        WardrobeSettings.Animation animationState=!state.isPassenger && state.walkAnimationSpeed>0.05?WardrobeSettings.Animation.walk:WardrobeSettings.Animation.idle;
        WardrobeSettings settings=resolved.settings.withAnimation(animationState).withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        Map<String,double[]> pose=WardrobeMesh.boneTransforms(resolved.model,settings,state.ageInTicks/20.0,animationOverrides(resolved,settings,state));
        fitPart(resolved,pose,model.head,"head_main"); fitPart(resolved,pose,model.body,"torso_main");
        fitPart(resolved,pose,model.leftArm,"arm_left_cube"); fitPart(resolved,pose,model.rightArm,"arm_right_cube");
        fitLeg(resolved,pose,model.leftLeg,true); fitLeg(resolved,pose,model.rightLeg,false);
        // Only a cape model gets the back-part fit here. Its body box is refitted after fitPart
        // has already set it.
        if(model instanceof PlayerCapeModel) fitBackPart(resolved,pose,model.body,false);
    }
    public static void fitWings(ElytraModel model,AvatarRenderState state){
        Asset resolved=assetFor(state);if(resolved==null)return;
        WardrobeSettings.Animation animationState=!state.isPassenger && state.walkAnimationSpeed>0.05?WardrobeSettings.Animation.walk:WardrobeSettings.Animation.idle;
        WardrobeSettings settings=resolved.settings.withAnimation(animationState).withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        fitBackPart(resolved,WardrobeMesh.boneTransforms(resolved.model,settings,state.ageInTicks/20.0,animationOverrides(resolved,settings,state)),model.root(),true);
    }
    /**
     * Fits the part to the vanilla body box, placed on the posed torso cube.
     */
    private static void fitBackPart(Asset asset,Map<String,double[]> pose,ModelPart part,boolean leftWing){
        WardrobeModel.Cube torso=asset.model.cubes.stream().filter(cube->cube.visible&&cube.id.equals("torso_main")).findFirst().orElseThrow();
        // Bone pose times the cube's own offset, rotation and size matrix gives the cube's
        // transform in model space.
        double[] torsoWorld=WardrobeMesh.multiply(pose.get(torso.bone),WardrobeMesh.matrix(torso.offset,torso.rotation,torso.size));
        // Center and size of the vanilla body box.
        Matrix4f transform=new Matrix4f().set(ArmorHeadFit.box(torsoWorld,asset.fit,new double[]{0,6,0},new double[]{8,12,4}).blockMatrix());
        // Conjugates the fit with a z shift of 0.125 and back. The fit then acts in a frame whose
        // origin sits 0.125 further along negative z, and this happens only when leftWing is true.
        if(leftWing) transform=new Matrix4f().translation(0,0,-0.125F).mul(transform).translate(0,0,0.125F);
        ((ArmorPartTransform)(Object)part).primalrealms$setArmorTransform(transform);
    }
    /**
     * Leg armor gets its own fit object instead of a single box matrix.
     */
    private static void fitLeg(Asset asset,Map<String,double[]> pose,ModelPart part,boolean left){
        LegArmorFit fit=MonkeyLegFit.from(asset.model,asset.fit,pose,left);
        ((ArmorPartTransform)(Object)part).primalrealms$setLegFit(fit);
    }
    private static void fitPart(Asset asset,Map<String,double[]> pose,ModelPart part,String source){
        // Parts with no native box are left untouched.
        ArmorPartTransform target=(ArmorPartTransform)(Object)part; double[] armor=target.primalrealms$nativeBox(); if(armor==null)return;
        WardrobeModel.Cube modelCube=asset.model.cubes.stream().filter(cube->cube.visible&&cube.id.equals(source)).findFirst().orElseThrow();
        double[] cubeWorld=WardrobeMesh.multiply(pose.get(modelCube.bone),WardrobeMesh.matrix(modelCube.offset,modelCube.rotation,modelCube.size));
        // Center and size of the part's native box (min corner, then max corner).
        double[] armorCenter=new double[3],armorSize=new double[3];
        // Example: a native box of {-4,0,-2, 4,12,2} gives center (0,6,0) and size (8,12,4), which
        // is the body box used for back parts.
        for(int axis=0;axis<3;axis++){armorCenter[axis]=(armor[axis]+armor[axis+3])*0.5;armorSize[axis]=armor[axis+3]-armor[axis];}
        target.primalrealms$setArmorTransform(new Matrix4f().set(ArmorHeadFit.box(cubeWorld,asset.fit,armorCenter,armorSize).blockMatrix()));
    }
    // Draws the first-person arm from the wardrobe model in place of the vanilla arm.
    public static void arm(RenderArmEvent event){
        // Invisible and spectator players keep the vanilla arm, because the event is not
        // cancelled.
        AvatarRenderState state=event.getPlayerRenderState().avatarRenderState; if(state==null||state.isInvisible||state.isSpectator) return;
        Asset resolvedAsset=asset(ClientCosmetics.forEntity(state.id)); if(resolvedAsset==null) return;
        String bone=event.getArm()==HumanoidArm.LEFT?"arm_left":"arm_right";
        // A model with no visible cubes on that arm bone also keeps the vanilla arm.
        List<WardrobeModel.Cube> cubes=resolvedAsset.model.cubes.stream().filter(cube->cube.visible&&cube.bone.equals(bone)).toList(); if(cubes.isEmpty()) return;
        // Clears any pose left from earlier rendering, then tilts the arm outward by a fixed 0.1
        // radian. The sign depends on which side the arm is on.
        ModelPart renderedArm=event.getArmPart(); renderedArm.resetPose(); renderedArm.zRot=event.getArm()==HumanoidArm.LEFT?-0.1F:0.1F;
        PoseStack poseStack=event.getPoseStack();poseStack.pushPose();renderedArm.translateAndRotate(poseStack);
        // Atlas layout: each cube owns a 32-pixel row, and its six faces sit side by side across
        // 192 pixels. Example: 10 cubes give an atlas height of 320.
        int light=event.getLightCoords(),atlasHeight=resolvedAsset.model.cubes.size()*32;
        event.getSubmitNodeCollector().submitCustomGeometry(poseStack,RenderTypes.entityCutout(resolvedAsset.atlas),(pose,consumer)->{
            for(WardrobeModel.Cube cube:cubes){
                // Only the cube's own matrix is used, with no bone pose, so the first-person arm
                // is unanimated apart from the vanilla arm part's transform.
                int cubeIndex=resolvedAsset.model.cubes.indexOf(cube); double[] matrix=WardrobeMesh.matrix(cube.offset,cube.rotation,cube.size);
                for(int face=0;face<6;face++){
                    double[][] localCorners=WardrobeMesh.localQuads()[face]; double[][] worldCorners=new double[4][];
                    for(int corner=0;corner<4;corner++)worldCorners[corner]=WardrobeMesh.point(matrix,localCorners[corner]);
                    double[] edgeA={worldCorners[1][0]-worldCorners[0][0],worldCorners[1][1]-worldCorners[0][1],worldCorners[1][2]-worldCorners[0][2]};
                    double[] edgeB={worldCorners[2][0]-worldCorners[0][0],worldCorners[2][1]-worldCorners[0][1],worldCorners[2][2]-worldCorners[0][2]};
                    // The cross product of two quad edges gives the face normal's direction. Its
                    // length is near zero when the quad has collapsed.
                    double edgeAxisX=edgeA[1]*edgeB[2]-edgeA[2]*edgeB[1],edgeAxisY=edgeA[2]*edgeB[0]-edgeA[0]*edgeB[2],edgeAxisZ=edgeA[0]*edgeB[1]-edgeA[1]*edgeB[0];
                    // Skip degenerate faces.
                    if(Math.sqrt(edgeAxisX*edgeAxisX+edgeAxisY*edgeAxisY+edgeAxisZ*edgeAxisZ)<1.0e-9) continue;
                    float[] normal=resolvedAsset.fit.normal(edgeAxisX,edgeAxisY,edgeAxisZ);
                    for(int corner:NATIVE_QUAD_ORDER){
                        // The 0.5 inset with a span of 31 keeps sampling at texel centres inside
                        // the cube's 32-texel cell. Example: cube 2, face 3, corner 2, height 320
                        // gives u=127.5/192≈0.664 and v=95.5/320≈0.298.
                        double[] point=worldCorners[corner]; float v=(float)((cubeIndex*32+0.5+(corner>=2?31:0))/atlasHeight);
                        float u=(float)((face*32+0.5+((corner==1||corner==2)?31:0))/192.0);
                        // Positions go through the fit's arm mapping rather than the body mapping
                        // that submit uses.
                        consumer.addVertex(pose,resolvedAsset.fit.armX(point[0]),resolvedAsset.fit.armY(point[1]),resolvedAsset.fit.armZ(point[2])).setColor(-1).setUv(u,v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose,normal[0],normal[1],normal[2]);
                    }
                }
            }
        });
        // Cancelling stops the vanilla arm from also being drawn. It is reached only after
        // geometry was submitted.
        poseStack.popPose();event.setCanceled(true);
    }
    @Override public void submit(PoseStack poseStack,SubmitNodeCollector collector,int light,AvatarRenderState state,float yRot,float xRot){
        MonkeyVisibility visibility=MonkeyVisibility.resolve(state.isInvisible,state.isInvisibleToPlayer,state.outlineColor);
        // Hidden players draw nothing from this layer.
        if(visibility.hidden()) return;
        Asset resolved=assetFor(state); if(resolved==null) return;
        WardrobeSettings.Animation animationState=!state.isPassenger && state.walkAnimationSpeed>0.05?WardrobeSettings.Animation.walk:WardrobeSettings.Animation.idle;
        WardrobeSettings settings=resolved.settings.withAnimation(animationState).withReducedMotion(RealmScreen.menuSettings().reducedMotion());
        List<WardrobeMesh.Face> faces=WardrobeMesh.playerFaces(resolved.model,settings,state.ageInTicks/20.0,animationOverrides(resolved,settings,state));
        // Spectators see only the cubes on the head.
        if(state.isSpectator) faces=faces.stream().filter(face->resolved.headParts.contains(face.cube())).toList();
        ItemStack helmet=state.headEquipment; Equippable equippable=helmet==null?null:helmet.get(DataComponents.EQUIPPABLE);
        // The arguments are the item's registry key, the equippable asset id or null, whether it
        // sits in the head slot, whether the armor layer would render it, and spectator state.
        // When the helmet counts as closed, cubes it covers are dropped.
        if(equippable!=null && HelmetAccessoryVisibility.closedHelmet(BuiltInRegistries.ITEM.getKey(helmet.getItem()).toString(),equippable.assetId().map(id->id.identifier().toString()).orElse(null),equippable.slot()==EquipmentSlot.HEAD,HumanoidArmorLayer.shouldRender(helmet,EquipmentSlot.HEAD),state.isSpectator)) faces=faces.stream().filter(face->!resolved.coveredHeadwear.contains(face.cube())).toList();
        // Copied to a final variable so the lambdas below can capture it.
        final List<WardrobeMesh.Face> renderedFaces=faces;
        int outlineColor=state.outlineColor; boolean translucent=visibility.translucent();
        // Overlay coordinates are taken with a white-flash value of 0.
        int overlay=LivingEntityRenderer.getOverlayCoords(state,0); int atlasHeight=resolved.model.cubes.size()*32;
        // Atlas row of each cube.
        Map<String,Integer> cubeRows=new HashMap<>(); for(int index=0;index<resolved.model.cubes.size();index++) cubeRows.put(resolved.model.cubes.get(index).id,index);
        // The vertex color is a parameter, so the same face list can be submitted for both the
        // base pass and the outline pass.
        IntFunction<SubmitNodeCollector.CustomGeometryRenderer> geometry=color->(pose,consumer)->{
            for(WardrobeMesh.Face face:renderedFaces){
                double[][] c=face.vertices(); int cubeIndex=cubeRows.get(face.cube());
                double[] edgeA={c[1][0]-c[0][0],c[1][1]-c[0][1],c[1][2]-c[0][2]};
                double[] edgeB={c[2][0]-c[0][0],c[2][1]-c[0][1],c[2][2]-c[0][2]};
                double edgeAxisX=edgeA[1]*edgeB[2]-edgeA[2]*edgeB[1],edgeAxisY=edgeA[2]*edgeB[0]-edgeA[0]*edgeB[2],edgeAxisZ=edgeA[0]*edgeB[1]-edgeA[1]*edgeB[0];
                // Skip degenerate faces.
                if(Math.sqrt(edgeAxisX*edgeAxisX+edgeAxisY*edgeAxisY+edgeAxisZ*edgeAxisZ)<1.0e-9) continue;
                float[] normal=resolved.fit.normal(edgeAxisX,edgeAxisY,edgeAxisZ);
                for(int index:NATIVE_QUAD_ORDER){
                    double[] p=c[index]; float u=(float)((face.face()*32+0.5+((index==1||index==2)?31:0))/192.0),v=(float)((cubeIndex*32+0.5+(index>=2?31:0))/atlasHeight);
                    consumer.addVertex(pose,resolved.fit.x(p[0]),resolved.fit.y(p[1]),resolved.fit.z(p[2])).setColor(color).setUv(u,v).setOverlay(overlay).setLight(light).setNormal(pose,normal[0],normal[1],normal[2]);
                }
            }
        };
        // Translucent players are drawn white with alpha 0x26 out of 0xFF; otherwise -1 gives
        // opaque white with the cutout type.
        if(visibility.renderBase()) collector.submitCustomGeometry(poseStack,translucent?RenderTypes.entityTranslucent(resolved.atlas):RenderTypes.entityCutout(resolved.atlas),geometry.apply(translucent?0x26FFFFFF:-1));
        // The outline pass reuses the geometry but tints it with the state's outline color.
        if(visibility.renderOutline()) collector.submitCustomGeometry(poseStack,RenderTypes.outline(resolved.atlas),geometry.apply(outlineColor));
    }
}
