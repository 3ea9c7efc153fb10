package com.bravara.isz.androidcockpit.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * One random id per installation: created at the first start, kept in the app's files dir and
 * read from there later.
 */
public class InstallationTracker {

	private static final String INSTALLATION = "INSTALLATION";

	public static synchronized String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			byte[] bytes = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(bytes);
			} finally {
				in.close();
			}
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
