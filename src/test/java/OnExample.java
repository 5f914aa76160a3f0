import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import matrix.db.Context;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Tests on a copy of stubs/example, as the README's runs use it, in a session of alice.
abstract class OnExample {
	@TempDir
	Path dir;
	Context alice;

	@BeforeEach
	void open() throws Exception {
		Path example = Path.of("stubs/example");
		try (Stream<Path> paths = Files.walk(example)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Files.copy(path, dir.resolve(example.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		alice = session("alice");
	}

	Context session(String user) throws Exception {
		return new Context(dir.resolve("data.json"), user);
	}
}
