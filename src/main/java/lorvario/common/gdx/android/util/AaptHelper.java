/*
 * Removes entries from an APK by running the Android SDK aapt tool with its remove command, and
 * all the work happens in the constructor. Properties are injected into the public fields, then
 * toolsDir is searched recursively for the aapt binary. An ordered list of instructions is built
 * from a built-in pre list, lines read from the conf resource, and the post list. Each zip entry
 * is checked against the whole list, and the last instruction that matches decides whether it is
 * removed. The names to remove are appended to one aapt command, which is run; a nonzero exit code
 * throws.
 */
package lorvario.common.gdx.android.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;

import lorvario.util.io.IOHelper;
import lorvario.util.io.file.FileHelper;
import lorvario.util.lang.Filter;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class AaptHelper extends GenericBean {

	enum Command {
		keep, remove,
	}

	static class Instruction {
		Filter<String> filter;
		Command command;

		/**
		 * Parses "<command> <regex>": the text before the first space must be exactly keep or
		 * remove, and the rest is the pattern. A line with no space or an unknown command throws.
		 */
		public Instruction(String instruction) {
			int p = instruction.indexOf(' ');
			command = Command.valueOf(instruction.substring(0, p));
			filter = new Filter.RegexStringFilter(instruction.substring(p + 1));
		}

	}

	static final String AAPT_COMMAND_REMOVE = "remove";
	/**
	 * Used unless optional is "true". Its first entry removes every xml entry, but the post list,
	 * applied later, keeps the manifest and res entries again.
	 */
	static final Instruction[] INSTRUCTIONS_PRE = new Instruction[] {
	new Instruction("remove " + ".*\\.xml"),
			new Instruction("remove " + ".lib\\*\\.xml"),
			new Instruction("remove " + "lib\\/desktop\\/.*"),
			new Instruction("remove " + "lib\\/linux\\/.*"),
			new Instruction("remove " + "log.properties"),
	};

	/**
	 * Used when optional is "true". Unlike the default list it leaves xml entries alone.
	 */
	static final Instruction[] INSTRUCTIONS_PRE_1 = new Instruction[] {
	new Instruction("remove " + "log.properties"),
			new Instruction("remove " + "lib\\/desktop\\/.*"),
			new Instruction("remove " + "lib\\/linux\\/.*"),
	};

	/**
	 * Appended last, so under last-match-wins these override any earlier remove.
	 */
	static final Instruction[] INSTRUCTIONS_POST = new Instruction[] {
	new Instruction("keep " + "AndroidManifest.xml"),
			new Instruction("keep " + "res.*"),
	};

	public String apk;
	public String conf;
	public String toolsDir;
	public String optional;
	/**
	 * Order matters: pre list, then conf lines, then post list.
	 */
	List<Instruction> instructions = new ArrayList<Instruction>();

	public AaptHelper(Properties props) throws Exception {
		ReflectHelper.injectFields(this, props);

		out("Processing apk:" + apk);

		File toolsDirFile = new File(toolsDir);
		validate(toolsDirFile.isDirectory(), "Not a directory: %s",
				toolsDirFile.getAbsolutePath());
		out("Using toolsDir: %s", toolsDirFile.getAbsolutePath());

		File aapt = null;
		// If several files have the title aapt, the last one listed is used.
		for (File file : FileHelper.listFiles(toolsDirFile, null, true, null)) {
			if (file.isFile()) {
				if ("aapt".equals(FileHelper.getFileTitle(file))) {
					aapt = file;
				}
			}
		}

		validate(aapt != null, "aapt not found");

		// Boolean.valueOf is true only for "true" in any case, so a null or other value selects
		// INSTRUCTIONS_PRE.
		instructions.addAll(LangHelper.toList(
				Boolean.valueOf(optional) ? INSTRUCTIONS_PRE_1
						: INSTRUCTIONS_PRE));

		if (!StringHelper.isEmpty(conf)) {
			out("Reading conf:" + conf);
			// Every conf line becomes an instruction, so a blank line fails in the Instruction
			// parser.
			for (String line : IOHelper.readLines(IOHelper.getResourceReader(conf))) {
				Instruction instruction = new Instruction(line);
				instructions.add(instruction);
			}
		}

		instructions.addAll(LangHelper.toList(INSTRUCTIONS_POST));

		List<String> list = new ArrayList<String>();

		list.add(aapt.getAbsolutePath());
		list.add(AAPT_COMMAND_REMOVE);
		list.add(apk);

		File file = FileHelper.getFile(apk);
		// An unreadable apk ends the constructor quietly, and aapt is not run.
		if (!file.canRead()) {
			return;
		}
		for (ZipEntry zipEntry : FileHelper.listZipEntries(file, null)) {
			// Entries no instruction matches are kept. For example, res/a.xml matches the xml
			// remove and then res.* keep, so it stays.
			Command command = Command.keep;

			// the last matching instruction wins
			for (Instruction instruction : instructions) {
				if (instruction.filter.accept(zipEntry.getName())) {
					command = instruction.command;
				}
			}

			if (command == Command.remove) {
				String name = zipEntry.getName();
				list.add(name);
				out("Remove: " + name);
			}
		}

		// Runs even when nothing matched for removal, with just aapt, remove and the apk as
		// arguments.
		execute(list);

	}

	void execute(List<String> list) throws IOException, InterruptedException {
		out("Executing command: " + list);
		String[] command = LangHelper.toArray(String.class, list);
		Process process = Runtime.getRuntime().exec(command);
		int exitCode = process.waitFor();
		out("exit code: " + exitCode);
		if (exitCode != 0) {
			throwRuntime("Error: " + exitCode);
		}

	}

	public static void main(String[] args) {
		try {
			Properties props = StringHelper.parseCommandLineArgs(args);
			new AaptHelper(props);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}

	}

}
