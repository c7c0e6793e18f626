// Stand-in for DataFixerUpper's DynamicOps: a serialized form. The stand-in's codecs work on JSON
// trees, so an ops only has to convert its form to and from JSON.
package com.mojang.serialization;

public interface DynamicOps<T> {
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
