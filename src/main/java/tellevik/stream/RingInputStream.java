/*
 * Stores bytes in a fixed-size circular array and hands them back as an InputStream. write moves
 * the out index and reads move the in index, each wrapping to the array start, and available is
 * their distance modulo the array length; mark and reset save and restore in.
 */
package tellevik.stream;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 *
 * Simple buffer (size must be specified) InputStream class allowing
 * reading from and writing to it en mass in CIRCULAR mode.
 *
 */
public class RingInputStream extends InputStream {
	private byte[] buf = null;
	private int
		in,
		out,
		mark;
	public RingInputStream(int buf_size) {
		buf = new byte[buf_size];
		drop();
	}
	public void drop() {
		in = 0;
		out = 0;
		mark = 0;
	}
	
	public void write(byte[] data, int off, int cnt) {
		int old_out = out;
		out += cnt;
		if(out < buf.length) {
			ByteBuffer.wrap(buf,old_out,cnt).put(ByteBuffer.wrap(data,off,cnt));
		} else {
			// Wrapped write, e.g. length 8, out 6, cnt 4: out becomes 2, so 2 bytes go to slots
			// 6..7 and 2 to slots 0..1.
			out -= buf.length;
			ByteBuffer.wrap(buf,old_out,cnt-out)
					.put(ByteBuffer.wrap(data,off,cnt-out));
			ByteBuffer.wrap(buf,0,out).put(ByteBuffer.wrap(data,off+cnt-out,out));
		}
	}
	@Override
	public int read() {
		if(available() == 0) {
			return -1;
		} else {
			// A prior single-byte read can leave in equal to buf.length, so it is wrapped here
			// before indexing.
			if(in == buf.length) in = 0;
			return buf[in++] & 0xFF;
		}
	}
	@Override
	public int available() {
		int av = out-in;
		if(av < 0) av += buf.length;
		return av;
	}
	@Override
	public synchronized void mark(int readlimit) {
		mark = in;
	}
	@Override
	public synchronized void reset() {
		in = mark;
	}
	@Override
	public boolean markSupported() {
		return true;
	}
	@Override
	public long skip(long n) {
		if(n > available()) n = available();
		in += n;
		if(in >= buf.length) in -= buf.length;
		return n;
	}
	@Override
	public int read(byte[] b) {
		return read(b,0,b.length);
	}
	@Override
	public int read(byte[] b, int off, int len) {
		if (len>available()) len = available();
		// A zero-length request returns -1, the same as an empty buffer.
		if (len==0) return -1;
		int old_in = in;
		in+=len;
		if(in<buf.length) {
			ByteBuffer.wrap(b,off,len).put(ByteBuffer.wrap(buf,old_in,len));
		} else {
			in -= buf.length;
			ByteBuffer.wrap(b,off,len-in)
					.put(ByteBuffer.wrap(buf,old_in,len-in));
			ByteBuffer.wrap(b,off+len-in,in)
					.put(ByteBuffer.wrap(buf,0,in));
		}
		return len;
	}
}
