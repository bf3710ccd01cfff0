package app.core;

/**
 * The API settings the requests read; SdkCore sets them from the run config at init.
 */
public class SdkConfig {

	/** API domain: requests go to api.<domain>, the backup to apib.<domain>, payments to pay.<domain>. */
	public static String domain;

	/** Test API domain: test.<testDomain> and testb.<testDomain>. */
	public static String testDomain;

	/** Requests carry testing=1. */
	public static boolean testing;

	/** Set when the main address failed; requests then use the backup address. */
	public static boolean useBackupAddress;
}
