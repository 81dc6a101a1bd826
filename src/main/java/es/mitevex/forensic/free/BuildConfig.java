package es.mitevex.forensic.free;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
