// Stand-in for Jade's Accessor (only its type is used).
package snownee.jade.api;

public interface Accessor<T> {}
