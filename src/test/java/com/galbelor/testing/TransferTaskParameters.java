package com.galbelor.testing;

import java.io.File;
import java.util.Arrays;

/** The parameters the FTP and SFTP wizards store for a transfer task, laid out as Task.PARAMETERS. */
public final class TransferTaskParameters {

	private TransferTaskParameters() {
	}

	/** The FTP wizards' parameters: 33 (Ftp.java) or 35 (Ftp_jscape.java), the last one "Both". */
	public static String[] ftp(int count, String remoteDir, File localDir, String filter, String option, String profile) {
		String[] par = new String[count];
		Arrays.fill(par, "false");
		par[1] = remoteDir;
		par[2] = localDir.getPath();
		par[3] = filter;
		par[4] = "FtpTask.BINARY";
		par[5] = option;
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[10] = profile;
		par[12] = "1";
		par[15] = ".tmp";
		par[17] = par[19] = par[27] = par[28] = par[30] = par[31] = "";
		par[22] = "VariablesTask.OLDER_THAN";
		par[23] = "Schedule.DAY";
		par[25] = "AppendFilenameCode.APPEND_NONE";
		par[29] = "0";
		par[count - 1] = "Both";
		return par;
	}

	/** The 36 parameters the SFTP wizards (SFtp.java, SFtp_jscape.java) store. */
	public static String[] sftp(String remoteDir, File localDir, String filter, String option, String profile) {
		String[] par = new String[36];
		Arrays.fill(par, "false");
		par[1] = remoteDir;
		par[2] = localDir.getPath();
		par[3] = filter;
		par[4] = "AppendFilenameCode.APPEND_NONE";
		par[5] = option;
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[10] = profile;
		par[12] = "1";
		par[15] = ".tmp";
		par[17] = par[19] = par[24] = par[26] = par[28] = par[30] = par[31] = par[34] = "";
		par[22] = "VariablesTask.OLDER_THAN";
		par[23] = "Schedule.DAY";
		par[27] = "FtpTask.BINARY";
		par[29] = "0";
		par[35] = "Both";
		return par;
	}
}
