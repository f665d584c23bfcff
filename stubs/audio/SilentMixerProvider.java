/*
 * Stand-in for the phone's audio output, for machines with no sound card. Java Sound finds this
 * mixer provider through META-INF/services. Its mixer gives a Clip that takes the samples and drops
 * them, prints one line when it starts, and tells its listeners of start and stop. Only the calls
 * that MicroEmulator's player makes are answered; any other call gets an empty result.
 */
package audio;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

	private static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "Hit21 stubs",
			"Drops every sample", "1.0") {
	};

	private final Mixer mixer = (Mixer) make(Mixer.class, new SilentMixer());

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException("Not a silent mixer: " + info);
		}
		return mixer;
	}

	private static Object make(Class<?> type, InvocationHandler handler) {
		return Proxy.newProxyInstance(SilentMixerProvider.class.getClassLoader(), new Class<?>[] { type },
				handler);
	}

	/** Object's own methods, and an empty result for any call that is not answered. */
	private static Object empty(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.equals("equals")) {
			return proxy == args[0];
		} else if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		} else if (name.equals("toString")) {
			return "Silent " + method.getDeclaringClass().getSimpleName();
		} else if (type == boolean.class) {
			return false;
		} else if (type == int.class) {
			return 0;
		} else if (type == long.class) {
			return 0L;
		} else if (type == float.class) {
			return 0f;
		}
		return null;
	}

	/** A mixer that gives as many silent clips as are asked for, of any format. */
	private static final class SilentMixer implements InvocationHandler {

		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("getMixerInfo")) {
				return INFO;
			} else if (name.equals("isLineSupported")) {
				return isClip(args[0]);
			} else if (name.equals("getMaxLines")) {
				return AudioSystem.NOT_SPECIFIED;
			} else if (name.equals("getLine")) {
				if (!isClip(args[0])) {
					throw new IllegalArgumentException("Only clips: " + args[0]);
				}
				return make(Clip.class, new SilentClip());
			}
			return empty(proxy, method, args);
		}

		private static boolean isClip(Object info) {
			return ((Line.Info) info).getLineClass().isAssignableFrom(Clip.class);
		}
	}

	/** A clip that reads its samples and drops them; playing it ends at once. */
	private static final class SilentClip implements InvocationHandler {

		private final Vector<LineListener> listeners = new Vector<LineListener>();
		private AudioFormat format;
		private int bytes;
		private boolean open;

		public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
			String name = method.getName();
			if (name.equals("open") && args != null && args[0] instanceof AudioInputStream) {
				AudioInputStream stream = (AudioInputStream) args[0];
				format = stream.getFormat();
				bytes = 0;
				byte[] buffer = new byte[4096];
				for (int n; (n = stream.read(buffer)) > 0;) {
					bytes += n;
				}
				open = true;
			} else if (name.equals("close")) {
				open = false;
			} else if (name.equals("isOpen")) {
				return open;
			} else if (name.equals("getFormat")) {
				return format;
			} else if (name.equals("addLineListener")) {
				listeners.add((LineListener) args[0]);
			} else if (name.equals("removeLineListener")) {
				listeners.remove(args[0]);
			} else if (name.equals("start") && open) {
				System.out.println("[audio stand-in] clip started: " + bytes + " bytes of " + format
						+ ", dropped");
				tell((Line) proxy, LineEvent.Type.START);
				tell((Line) proxy, LineEvent.Type.STOP);
			} else {
				return empty(proxy, method, args);
			}
			return null;
		}

		private void tell(Line line, LineEvent.Type type) {
			LineEvent event = new LineEvent(line, type, bytes / format.getFrameSize());
			for (LineListener listener : new Vector<LineListener>(listeners)) {
				listener.update(event);
			}
		}
	}
}
