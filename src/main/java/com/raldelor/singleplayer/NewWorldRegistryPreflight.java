/*
 * Captures what a running server actually has, namely its dimension, biome and entity-type ids,
 * its biome tag membership, its mod list and its selected data packs, and checks a
 * habitat-operator.json proposal against those ids. capture must run on the server thread of the
 * current server, and its Captured result carries the cohort that NewWorldPolicyPreset.bind
 * compares with the approved cohort. validatePolicies refuses unknown ids, duplicates,
 * out-of-range budgets and any two rules that resolve to the same dimension, biome, mode and
 * category.
 */
package com.raldelor.singleplayer;

import com.raldelor.ecology.HabitatJson;
import com.raldelor.ecology.HabitatRegistry;
import com.raldelor.ecology.NewWorldBundleValidator;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class NewWorldRegistryPreflight {
    private NewWorldRegistryPreflight(){}
    /**
     * Copies every set and the tag map into immutable collections, so a caller cannot change the
     * captured ids later. Set.copyOf and Map.copyOf reject null elements.
     */
    public record RegistryIds(Set<HabitatRegistry.Id> dimensions,Set<HabitatRegistry.Id> biomes,Set<HabitatRegistry.Id> entities,Map<HabitatRegistry.Id,Set<HabitatRegistry.Id>> biomeTags){public RegistryIds{dimensions=Set.copyOf(dimensions);biomes=Set.copyOf(biomes);entities=Set.copyOf(entities);Map<HabitatRegistry.Id,Set<HabitatRegistry.Id>> c=new HashMap<>();biomeTags.forEach((k,v)->c.put(k,Set.copyOf(v)));biomeTags=Map.copyOf(c);}}
    public record Captured(NewWorldBundleValidator.Cohort cohort, RegistryIds registryIds){}
    /**
     * Converts each registry key to the mod's Id type, so ids that Id.parse rejects make capture
     * fail.
     */
    private static Set<HabitatRegistry.Id> ids(Registry<?> registry){return registry.keySet().stream().map(id->HabitatRegistry.Id.parse(id.toString())).collect(Collectors.toUnmodifiableSet());}
    /**
     * The dimension set is used twice, once for the cohort comparison and once for habitat
     * dimension checks. A tag member without a key throws NoSuchElementException, and a repeated
     * tag id throws IllegalArgumentException. Both are rethrown as IOException, as are Id.parse
     * failures. A repeated mod id fails directly, because a TreeMap would otherwise keep only one
     * version.
     */
    public static Captured capture(MinecraftServer server) throws IOException { if(server==null||!server.isSameThread()||ServerLifecycleHooks.getCurrentServer()!=server) throw new IOException("Actual startup server-thread ownership required"); try{RegistryAccess.Frozen a=server.registryAccess();Set<HabitatRegistry.Id> dims=ids(a.lookupOrThrow(Registries.LEVEL_STEM));Registry<Biome> biomes=a.lookupOrThrow(Registries.BIOME);Set<HabitatRegistry.Id> biomeIds=ids(biomes);Set<HabitatRegistry.Id> entities=ids(a.lookupOrThrow(Registries.ENTITY_TYPE));HashMap<HabitatRegistry.Id,Set<HabitatRegistry.Id>> tags=new HashMap<>();biomes.getTags().forEach(tag->{Set<HabitatRegistry.Id> members=tag.stream().map(h->HabitatRegistry.Id.parse(h.unwrapKey().orElseThrow().identifier().toString())).collect(Collectors.toUnmodifiableSet());if(tags.putIfAbsent(HabitatRegistry.Id.parse(tag.key().location().toString()),members)!=null) throw new IllegalArgumentException("Duplicate biome tag");});TreeMap<String,String> mods=new TreeMap<>();for(var m:ModList.get().getMods()) if(mods.putIfAbsent(m.getModId(),m.getVersion().toString())!=null) throw new IOException("Duplicate actual mod identity");return new Captured(new NewWorldBundleValidator.Cohort(mods,Set.copyOf(server.getPackRepository().getSelectedIds()),dims),new RegistryIds(dims,biomeIds,entities,tags));}catch(IllegalArgumentException|NoSuchElementException|IllegalStateException e){throw new IOException("Actual startup registry/cohort unavailable",e);} }
    /**
     * Each rule needs a unique id, a registered dimension, distinct entities, at least one
     * distinct selector and exactly one mode. A category other than QUIET cannot use TRAINER. A
     * budget, when present, must have weight 1–100, count 1–64 and 1 ≤ minGroup ≤ maxGroup ≤ 16.
     * BIOME selectors and the members of BIOME_TAG selectors are merged into one set per rule, so
     * within a rule a biome that is named directly and also reached through a tag counts once.
     * Across rules, a repeated (dimension, biome, mode, category) is refused. For example, rule A
     * naming plains and rule B tagging plains with the same dimension, mode and category conflict.
     * The index is capped at 4,096 entries.
     */
    public static void validatePolicies(Map<String,byte[]> bundle, RegistryIds r) throws IOException{ try{HabitatJson.OperatorDocument doc=HabitatJson.parseOperator(bundle.get("habitat-operator.json"),new HabitatJson.Limits(64*1024,6,32,16,16,8,256,2));Set<IndexKey> index=new HashSet<>();Set<HabitatRegistry.Id> rules=new HashSet<>();for(HabitatRegistry.RuleDto dto:doc.proposedRules()){HabitatRegistry.Id dim=HabitatRegistry.Id.parse(dto.dimension());if(!rules.add(HabitatRegistry.Id.parse(dto.id()))||!r.dimensions().contains(dim)) throw new IOException("Habitat dimension/id unavailable or duplicated");if(dto.entities().size()!=new HashSet<>(dto.entities()).size()||dto.selectors().isEmpty()||dto.selectors().size()!=new HashSet<>(dto.selectors()).size()||dto.modes().size()!=1) throw new IOException("Duplicate or empty habitat mapping");if(!Set.of("QUIET","FRIENDLY","DANGER").contains(dto.category())||!Set.of("PVE","PVP","TRAINER").contains(dto.modes().getFirst())) throw new IOException("Unknown habitat category/mode");if(!"QUIET".equals(dto.category())&&"TRAINER".equals(dto.modes().getFirst()))throw new IOException("Original survival species cannot enter Trainer mode");if(dto.budget()!=null&&(dto.budget().weight()<1||dto.budget().weight()>100||dto.budget().count()<1||dto.budget().count()>64||dto.budget().minGroup()<1||dto.budget().maxGroup()<dto.budget().minGroup()||dto.budget().maxGroup()>16))throw new IOException("Habitat registry structural budget exceeded");for(String entity:dto.entities())if(!r.entities().contains(HabitatRegistry.Id.parse(entity)))throw new IOException("Habitat entity not registered");Set<HabitatRegistry.Id> biomes=new HashSet<>();for(HabitatRegistry.SelectorDto selector:dto.selectors()){HabitatRegistry.Id selectorId=HabitatRegistry.Id.parse(selector.id());if("BIOME".equals(selector.kind())){if(!r.biomes().contains(selectorId))throw new IOException("Habitat biome not registered");biomes.add(selectorId);}else if("BIOME_TAG".equals(selector.kind())){Set<HabitatRegistry.Id> tagged=r.biomeTags().get(selectorId);if(tagged==null||tagged.isEmpty()||!r.biomes().containsAll(tagged))throw new IOException("Habitat biome tag unavailable");biomes.addAll(tagged);}else throw new IOException("Unknown habitat selector");}for(HabitatRegistry.Id biome:biomes) if(!index.add(new IndexKey(dim,biome,dto.modes().getFirst(),dto.category()))||index.size()>4_096)throw new IOException("Overlapping habitat mapping or resolved-index bound exceeded");}}catch(IllegalArgumentException|NullPointerException e){throw new IOException("Invalid registry-bound policy proposal",e);} }
    /**
     * Record equality over all four fields is what makes the overlap check in validatePolicies
     * work.
     */
    private record IndexKey(HabitatRegistry.Id dimension,HabitatRegistry.Id biome,String mode,String category){}
}
