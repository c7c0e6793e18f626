/*
 * Loads a built-in singleplayer policy preset from classpath resources and binds it to one world.
 * load first checks the SHA-256 of preset.json against a hash the caller supplies, then parses it
 * into an approved cohort of mods, packs and dimensions and checks that each of the five template
 * files matches the hash recorded for it. bind replaces the world placeholder in some templates
 * with the world directory name and requires the captured server cohort to equal the approved one.
 * Template arrays are deep-copied on the way in and on the way out, so neither callers nor the
 * preset can change each other's bytes.
 */
package com.raldelor.singleplayer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldelor.ecology.HabitatRegistry;
import com.raldelor.ecology.NewWorldBundleValidator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class NewWorldPolicyPreset {
    /**
     * Placeholder that must appear as worldToken in preset.json and as worldBinding in three
     * templates before bind replaces it.
     */
    public static final String TOKEN = "FRESH_WORLD_BINDING";
    private static final String BASE = "/primalrealms/singleplayer/";
    /**
     * preset.json's files object must list exactly these names, no more and no fewer, and load
     * reads each one.
     */
    private static final Set<String> FILES = Set.of("survival.json", "dimension-modes.json", "habitat-operator.json", "primate-population.json", "primate-interactions.json");
    private final String manifestHash, id;
    private final NewWorldBundleValidator.Cohort approved;
    private final Map<String, byte[]> templates;
    private NewWorldPolicyPreset(String manifestHash, String id, NewWorldBundleValidator.Cohort approved, Map<String, byte[]> templates) { this.manifestHash=manifestHash; this.id=id; this.approved=approved; this.templates=detached(templates); }
    /**
     * Reads up to max+1 bytes so that oversize input can be detected without reading the rest.
     * With max 65,536, a 70,000-byte resource yields 65,537 bytes and is refused. An empty
     * resource is refused too.
     */
    private static byte[] resource(String name, int max) throws IOException { try (InputStream in=NewWorldPolicyPreset.class.getResourceAsStream(BASE+name)) { if(in==null) throw new IOException("Required reviewed single-player preset resource missing"); byte[] b=in.readNBytes(max+1); if(b.length==0||b.length>max) throw new IOException("Preset resource bounds refused"); return b; } }
    private static String hash(byte[] b) { try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(b)); } catch(NoSuchAlgorithmException e){throw new AssertionError(e);} }
    private static String text(JsonElement e) throws IOException { if(e==null||!e.isJsonPrimitive()||!e.getAsJsonPrimitive().isString()) throw new IOException("Preset string required"); return e.getAsString(); }
    /**
     * Any element that is not a JSON string fails in text(), and a repeated string fails here. An
     * empty array gives an empty set.
     */
    private static Set<String> strings(JsonArray array) throws IOException { Set<String> out=new HashSet<>(); for(JsonElement e:array) if(!out.add(text(e))) throw new IOException("Duplicate preset identity"); return Set.copyOf(out); }
    /**
     * The envelope hash is compared before any parsing, so parsing only runs on the exact bytes
     * the caller pinned. The keys must be exactly the eight listed. schema is compared through
     * toString, so the number 1 passes while the string "1" (rendered with quotes) and 1.0 fail.
     * An id must be 1 to 96 characters and start with a lowercase letter or digit. Each template's
     * bytes must hash to the 64-hex value recorded in files. Gson cast failures and missing
     * members surface as runtime exceptions and are rethrown as IOException.
     */
    public static NewWorldPolicyPreset load(String expectedHash) throws IOException { if(expectedHash==null||!expectedHash.matches("[0-9a-f]{64}")) throw new IOException("Build-pinned preset hash required"); byte[] envelope=resource("preset.json",65_536); if(!expectedHash.equals(hash(envelope))) throw new IOException("Built-in preset differs from reviewed build"); try { JsonObject p=JsonParser.parseString(new String(envelope,StandardCharsets.UTF_8)).getAsJsonObject(); if(!p.keySet().equals(Set.of("schema","id","worldToken","scope","expectedMods","expectedPacks","dimensions","files"))||!p.get("schema").toString() .equals("1")||!TOKEN.equals(text(p.get("worldToken")))||!"VANILLA_ONLY_NO_CLAIMS".equals(text(p.get("scope")))) throw new IOException("Unsupported reviewed preset envelope"); String id=text(p.get("id")); if(!id.matches("[a-z0-9][a-z0-9._-]{0,95}")) throw new IOException("Preset identity refused"); TreeMap<String,String> mods=new TreeMap<>(); for(var entry:p.getAsJsonObject("expectedMods").entrySet()) mods.put(entry.getKey(),text(entry.getValue())); Set<String> packs=strings(p.getAsJsonArray("expectedPacks")); Set<HabitatRegistry.Id> dimensions=new HashSet<>(); for(String dimension:strings(p.getAsJsonArray("dimensions"))) dimensions.add(HabitatRegistry.Id.parse(dimension)); NewWorldBundleValidator.Cohort cohort=new NewWorldBundleValidator.Cohort(mods,packs,dimensions); JsonObject files=p.getAsJsonObject("files"); if(!files.keySet().equals(FILES)) throw new IOException("Complete reviewed preset required"); TreeMap<String,byte[]> templates=new TreeMap<>(); for(String f:FILES) { String h=text(files.get(f)); byte[] b=resource(f,65_536); if(!h.matches("[0-9a-f]{64}")||!h.equals(hash(b))) throw new IOException("Policy template differs from reviewed preset"); templates.put(f,b); } return new NewWorldPolicyPreset(expectedHash,id,cohort,templates); } catch(IllegalArgumentException|IllegalStateException|NullPointerException e){throw new IOException("Reviewed preset malformed",e);} }
    public String manifestHash(){return manifestHash;} public String id(){return id;}
    /**
     * The raw templates are validated against the placeholder path with the approved cohort on
     * both sides. After that, the captured cohort must equal the approved one exactly. For
     * survival.json, dimension-modes.json and primate-interactions.json, worldBinding must still
     * be TOKEN and is replaced by the world directory's file name. For example, a path ending in
     * alpha writes "alpha". Those three files are re-serialized compactly, and the other two keep
     * their original bytes. The result is checked again with validateBound before a detached copy
     * is returned.
     */
    public Map<String,byte[]> bind(Path settingsSibling, NewWorldRegistryPreflight.Captured captured) throws IOException { if(settingsSibling==null||settingsSibling.getParent()==null||settingsSibling.getFileName()==null) throw new IOException("Actual world root required"); NewWorldBundleValidator.validate(settingsSibling.resolveSibling(TOKEN),detached(templates),approved,approved); if(!approved.equals(captured.cohort())) throw new IOException("World uses an unreviewed mod/data-pack/dimension cohort"); TreeMap<String,byte[]> out=new TreeMap<>(); for(var e:templates.entrySet()) { byte[] b=e.getValue().clone(); if(Set.of("survival.json","dimension-modes.json","primate-interactions.json").contains(e.getKey())) { JsonObject o=JsonParser.parseString(new String(b,StandardCharsets.UTF_8)).getAsJsonObject(); if(!TOKEN.equals(text(o.get("worldBinding")))) throw new IOException("Preset world placeholder differs"); o.addProperty("worldBinding",settingsSibling.getFileName().toString()); b=o.toString().getBytes(StandardCharsets.UTF_8); } out.put(e.getKey(),b);} validateBound(settingsSibling,out,captured); return detached(out); }
    /**
     * Checks the bundle against the approved and actually captured cohorts first, and then checks
     * habitat references against the live registry ids.
     */
    public void validateBound(Path settingsSibling, Map<String,byte[]> bundle, NewWorldRegistryPreflight.Captured captured) throws IOException {NewWorldBundleValidator.validate(settingsSibling,bundle,approved,captured.cohort());NewWorldRegistryPreflight.validatePolicies(bundle,captured.registryIds());}
    /**
     * Clones every array into a sorted, unmodifiable map, so later edits to the input or output
     * arrays cannot reach the stored templates.
     */
    private static Map<String,byte[]> detached(Map<String,byte[]> input){TreeMap<String,byte[]> out=new TreeMap<>();input.forEach((k,v)->out.put(k,v.clone()));return Collections.unmodifiableMap(out);}
}
