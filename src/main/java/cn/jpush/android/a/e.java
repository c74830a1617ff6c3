/*
 * Reacts to broadcasts on behalf of the object `d` it holds, reading and writing that object's
 * fields directly. When `x` is false or `access$6700` fails for context `j`, an int extra of 3
 * under key z[2] triggers a Wi-Fi scan through `s`. After that it stores `s.c()` in `A` and
 * unregisters receiver `n`. When `p` is 2, action z[1] reschedules message 5 on `l`, and action
 * z[0] with extra 2 sets `d` and calls `access$6800(false)`.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.ac;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

final class e extends BroadcastReceiver {
	private static final String[] z;

	final d a;

	// Decodes the obfuscated string table by XOR with a rotating 5-value mask
	static {
		// The table has three entries, matching the indices 0 to 2 that onReceive reads.
		String[] encoded = {"", "", ""};
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
					case 0:
						mask = 19;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 13;
						break;
					default:
						mask = 79;
						break;
				}
				chars[i] = (char) (mask ^ chars[i]);
			}
			decoded[n] = new String(chars).intern();
		}
		z = decoded;
	}

	private e(d scanController) {
		this.a = scanController;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if((!this.a.x) || (!d.access$6700(this.a, ((d)this.a).j))) {
			// A missing extra reads as 4, which matches neither 3 here nor 2 below, so the intent
			// is ignored.
			if(intent.getIntExtra(z[2], 4) == 3) {
				WifiManager manager = this.a.s.b();
				// A null manager or a rejected scan request skips the whole block.
				boolean flag = manager != null?manager.startScan():false;
				if(flag) {
					try {
						this.a.A = this.a.s.c();
						((d)this.a).j.unregisterReceiver(this.a.n);
						if(!this.a.x) {
							this.a.d();
						}
					} catch (Exception exception) {
						ThrowableExtension.printStackTrace(exception);
					}
				}
			}
		} else if(this.a.p == 2) {
			String action = intent.getAction();
			if(!z[1].equals(action)) {
				if(this.a.r) {
					String action1 = intent.getAction();
					if(z[0].equals(action1) && intent.getIntExtra(z[2], 4) == 2) {
						this.a.d = true;
						d.access$6800(this.a, false);
						ac.b();
					}
				}

			} else {
				((d)this.a).l.removeMessages(5);
				// The earlier removeMessages leaves at most one message 5 queued from this path.
				// If `o` was 5000 ms ago, the message waits 4000 ms; if it was 3000 ms ago, it is
				// sent at once.
				if(System.currentTimeMillis() - this.a.o > 4000L) {
					((d)this.a).l.sendEmptyMessageDelayed(5, 4000L);
				} else {
					((d)this.a).l.sendEmptyMessage(5);
				}
			}
		}
	}

	/**
	 * Delegates to the private constructor and ignores the byte argument.
	 */
	e(d scanController, byte byte1) {
		this(scanController);
	}
}
