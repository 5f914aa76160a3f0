// Stand-in for the host platform: the runner that plays the host's part. It constructs a program and calls one of
// its methods with the arguments that the host would pack, prints the result and saves the data file.
//   Host <data.json> <user> exec <Program> <method> [arg...]
//   Host <data.json> <user> column <Program> <method> [reportFormat] <id>...
//   Host <data.json> <user> field <Program> <method> <type>
//   Host <data.json> <user> job <jobId> <Program> <method> [key value]...
package matrix.db;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.matrixone.apps.domain.util.MapList;

public class Host {
	public static void main(String[] args) {
		try (Context context = new Context(Path.of(args[0]), args[1])) {
			try {
				String result = run(context, args[2], Arrays.copyOfRange(args, 3, args.length));
				if (result != null) {
					System.out.println(result);
				}
			} finally {
				context.save();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}

	// What the runner prints for one call.
	public static String run(Context context, String mode, String... args) throws Exception {
		String[] rest = Arrays.copyOfRange(args, 2, args.length);
		switch (mode) {
			case "exec":
				return String.valueOf(call(context, args[0], new HashMap<>(), args[1], rest));
			case "column":
				boolean reportFormat = rest.length > 0 && rest[0].equals("reportFormat");
				String[] ids = Arrays.copyOfRange(rest, reportFormat ? 1 : 0, rest.length);
				MapList objectList = new MapList();
				for (String id : ids) {
					objectList.add(new HashMap<>(Map.of("id", id)));
				}
				HashMap<String, Object> paramList = new HashMap<>(Map.of("localeObj", context.getLocale()));
				if (reportFormat) {
					paramList.put("reportFormat", "true");
				}
				List<?> cells = (List<?>) call(context, args[0], new HashMap<>(), args[1],
						JPO.packArgs(new HashMap<>(Map.of("objectList", objectList, "paramList", paramList))));
				StringBuilder lines = new StringBuilder();
				for (int i = 0; i < cells.size(); i++) {
					lines.append(i > 0 ? "\n" : "").append(ids[i]).append(": ").append(cells.get(i));
				}
				return lines.toString();
			case "field":
				return String.valueOf(call(context, args[0], new HashMap<>(), args[1],
						JPO.packArgs(new HashMap<>(Map.of("requestMap", new HashMap<>(Map.of("type", rest[0])))))));
			case "job":
				call(context, args[1], new HashMap<>(Map.of("Job ID", args[0])), args[2], Arrays.copyOfRange(args, 3, args.length));
				return null;
			default:
				throw new IllegalArgumentException("unknown mode " + mode);
		}
	}

	private static Object call(Context context, String program, HashMap<String, String> programArgs, String method, String[] args) throws Exception {
		try {
			Class<?> type = Class.forName(program + "_mxJPO");
			Object jpo = type.getConstructor(Context.class, String[].class).newInstance(context, JPO.packArgs(programArgs));
			return type.getMethod(method, Context.class, String[].class).invoke(jpo, context, args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception cause ? cause : e;
		}
	}
}
