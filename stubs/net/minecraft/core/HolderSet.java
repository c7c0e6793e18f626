// Stand-in for Minecraft's HolderSet: a list of registry entries; Named is a bound tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        /**
         * Contents are fixed here; Minecraft's Named is bound, and rebound, after construction.
         */
        public Named(TagKey<T> key, List<Holder<T>> contents) { this.key = key; this.contents = List.copyOf(contents); }

        public TagKey<T> key() { return key; }
        @Override public Stream<Holder<T>> stream() { return contents.stream(); }
        @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
