package mc.bluewave.cmap.models;

import java.io.File;
import java.io.OutputStream;

/**
 * A destination file and the open stream that writes it.
 */
public class FileOutput {

	public File file;
	public OutputStream outputStream;

	public FileOutput() {
	}

	public FileOutput file(File _file) {
		file = _file;
		return this;
	}

	public FileOutput outputStream(OutputStream _outputStream) {
		outputStream = _outputStream;
		return this;
	}
}
