/*
 * Keeps one actor's home record as current.home plus an optional predecessor.home in an abstract
 * Files store, and replaces it through a staged sequence. read checks that only those names exist.
 * publish compares the store with a State from read, stages next.pending and transition.intent,
 * runs an authorization callback again, then moves the files into place, checking the whole file
 * set after each step. Failures are split into Refused for rejected input or permission,
 * ActorFault for an unexpected file set, and GlobalFault for wider failures seen inside
 * authorization.
 */
package com.raldelor.hub.pve;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class HomeCheckpoint {
	private HomeCheckpoint() {
	}

	/**
	 * Signals that nothing was published because of the request itself, such as an oversized
	 * record or denied permission.
	 */
	public static class Refused extends IOException {
		public Refused(String message) {
			super(message);
		}

		public Refused(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Thrown by the authorization callback, and unchecked so it can pass through Runnable.run.
	 */
	public static final class PermissionDenied extends RuntimeException {
		public PermissionDenied(String message) {
			super(message);
		}
	}

	public static class ActorFault extends IOException {
		public ActorFault(String message) {
			super(message);
		}

		public ActorFault(String message, Throwable cause) {
			super(message, cause);
		}
	}

	public static class GlobalFault extends IOException {
		public GlobalFault(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Each mutating call also names the bytes involved. publish calls fence before every readAll
	 * and sync after each group of writes.
	 */
	public interface Files extends AutoCloseable {
		Map<String, byte[]> readAll() throws IOException;

		void writeNew(String name, byte[] bytes) throws IOException;

		void replace(String source, String target, byte[] sourceBytes,
				byte[] targetBytes) throws IOException;

		void deleteExact(String name, byte[] bytes) throws IOException;

		void sync() throws IOException;

		void fence() throws IOException;

		@Override
		void close() throws IOException;
	}

	/**
	 * Clones on the way in and out so callers cannot alter the bytes that publish compares the
	 * store against.
	 */
	public record State(byte[] current, byte[] predecessor) {
		public State {
			current = current == null ? null : current.clone();
			predecessor = predecessor == null ? null : predecessor.clone();
		}

		public byte[] current() {
			return current == null ? null : current.clone();
		}

		public byte[] predecessor() {
			return predecessor == null ? null : predecessor.clone();
		}
	}

	/**
	 * Gives lower-case hex SHA-256. Every Java platform must provide this algorithm, so the catch
	 * is not expected to run.
	 */
	public static String sha(byte[] bytes) {
		try {
			return HexFormat.of().formatHex(
					MessageDigest.getInstance("SHA-256").digest(bytes));
		} catch (NoSuchAlgorithmException absent) {
			throw new AssertionError(absent);
		}
	}

	private static Map<String, byte[]> expected(State state) {
		TreeMap<String, byte[]> files = new TreeMap<>();
		if (state.current != null) {
			files.put("current.home", state.current);
		}
		if (state.predecessor != null) {
			files.put("predecessor.home", state.predecessor);
		}
		return files;
	}

	/**
	 * File names must match exactly, so one extra or missing file makes the maps differ even when
	 * the shared contents agree.
	 */
	private static boolean same(Map<String, byte[]> left,
			Map<String, byte[]> right) {
		if (!left.keySet().equals(right.keySet())) {
			return false;
		}
		for (String key : left.keySet()) {
			if (!Arrays.equals(left.get(key), right.get(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty store gives a State with both fields null, and a predecessor on its own is treated
	 * as unresolved.
	 */
	public static State read(Files files) throws IOException {
		files.fence();
		Map<String, byte[]> actual = files.readAll();
		files.fence();
		// Only the two home files may exist, and a predecessor requires a current one.
		if (!Set.of("current.home", "predecessor.home")
				.containsAll(actual.keySet())
				|| actual.containsKey("predecessor.home")
						&& !actual.containsKey("current.home")) {
			throw new ActorFault(
					"Unresolved actor checkpoint/pending/unknown file; preserve bytes");
		}
		return new State(actual.get("current.home"),
				actual.get("predecessor.home"));
	}

	/**
	 * Order: check the store against state, authorize, stage, authorize again, move the old
	 * current to predecessor, move the candidate to current, then drop the intent. With no
	 * current, no predecessor is written.
	 */
	public static void publish(Files files, State state, byte[] candidate,
			Runnable authorization) throws IOException {
		// Candidates over 4096 bytes are refused before any file is touched, and an empty array is
		// allowed.
		if (candidate == null || candidate.length > 4096) {
			throw new Refused("Home record bound");
		}
		files.fence();
		if (!same(files.readAll(), expected(state))) {
			throw new ActorFault("Actor predecessor changed");
		}
		try {
			authorization.run();
		} catch (PermissionDenied denied) {
			Refused refusal = permissionRefusal(
					"Permission/location refused before actor writes", denied);
			files.fence();
			throw refusal;
		}
		files.fence();
		// Two ASCII lines: the old current's hash or ABSENT, then the candidate's hash. A first
		// publish gives "ABSENT\n" followed by 64 hex characters and "\n".
		byte[] intent = ((state.current == null ? "ABSENT"
				: sha(state.current)) + '\n' + sha(candidate) + '\n')
				.getBytes(StandardCharsets.US_ASCII);
		files.writeNew("next.pending", candidate);
		files.writeNew("transition.intent", intent);
		files.sync();
		files.fence();
		// Authorization is checked again after staging, before anything is published.
		try {
			authorization.run();
		} catch (PermissionDenied denied) {
			Refused refusal = permissionRefusal(
					"Permission/location changed; staged owned bytes removed with verification",
					denied);
			files.fence();
			// Deletion goes ahead only when the store holds exactly the prior files plus both
			// staged files, byte for byte.
			Map<String, byte[]> staged = expected(state);
			staged.put("next.pending", candidate);
			staged.put("transition.intent", intent);
			if (!same(files.readAll(), staged)) {
				throw new ActorFault(
						"Changed staged state on permission refusal", refusal);
			}
			files.deleteExact("next.pending", candidate);
			files.deleteExact("transition.intent", intent);
			files.sync();
			files.fence();
			throw refusal;
		}
		// The old current is written as previous.pending and then replaced onto predecessor.home,
		// with the old predecessor bytes given as the target it overwrites.
		if (state.current != null) {
			files.writeNew("previous.pending", state.current);
			files.replace("previous.pending", "predecessor.home", state.current,
					state.predecessor);
			files.sync();
		}
		files.fence();
		files.replace("next.pending", "current.home", candidate,
				state.current);
		files.sync();
		files.fence();
		// After both moves the store should hold the new current, the old current as predecessor,
		// and the intent, which is still present.
		TreeMap<String, byte[]> published = new TreeMap<>();
		published.put("current.home", candidate);
		if (state.current != null) {
			published.put("predecessor.home", state.current);
		}
		published.put("transition.intent", intent);
		if (!same(files.readAll(), published)) {
			throw new ActorFault("Post-publication checkpoint differs");
		}
		files.deleteExact("transition.intent", intent);
		files.sync();
		files.fence();
		// Expects exactly State(candidate, old current), so the old predecessor is gone and only
		// one earlier generation is kept.
		if (!same(files.readAll(),
				expected(new State(candidate, state.current)))) {
			throw new ActorFault("Final home readback differs");
		}
	}

	/**
	 * Checks GlobalFault first and then ActorFault anywhere in the denial's cause chain, throwing
	 * that kind of fault. Otherwise it returns a Refused for the caller to throw after fencing.
	 */
	static Refused permissionRefusal(String prefix, PermissionDenied denied)
			throws IOException {
		if (has(denied, GlobalFault.class)) {
			throw new GlobalFault(
					"Authorization observed a world/root/lock failure", denied);
		}
		if (has(denied, ActorFault.class)) {
			throw new ActorFault(
					"Authorization observed an actor failure", denied);
		}
		return new Refused(prefix, denied);
	}

	/**
	 * Walks causes and suppressed exceptions breadth-first, tracking identity so that cycles stop
	 * the walk.
	 */
	public static boolean has(Throwable root,
			Class<? extends Throwable> target) {
		Set<Throwable> seen = Collections
				.newSetFromMap(new IdentityHashMap<>());
		ArrayDeque<Throwable> pending = new ArrayDeque<>();
		pending.add(root);
		while (!pending.isEmpty()) {
			Throwable failure = pending.removeFirst();
			if (!seen.add(failure)) {
				continue;
			}
			if (target.isInstance(failure)) {
				return true;
			}
			// Past the traversal limit, only a global fault is assumed.
			if (seen.size() > 64) {
				// The walk stops after 65 distinct throwables, answering true only when asked
				// about GlobalFault, so a very deep chain escalates to a global fault.
				return target == GlobalFault.class;
			}
			Throwable cause = failure.getCause();
			if (cause != null) {
				pending.add(cause);
			}
			Collections.addAll(pending, failure.getSuppressed());
		}
		return false;
	}
}
