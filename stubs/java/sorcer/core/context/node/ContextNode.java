/* Stand-in for SORCER's context node, which no registry serves: data, such as a URL, to download. */
package sorcer.core.context.node;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;

import sorcer.util.GenericUtil;

public class ContextNode implements Serializable {

	private final Object data;

	public ContextNode(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void download(File file) throws IOException, ContextNodeException {
		GenericUtil.download((URL) data, file);
	}

}
