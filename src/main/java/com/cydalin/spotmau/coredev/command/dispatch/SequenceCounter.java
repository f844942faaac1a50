/*
 * Produces rising sequence numbers from a shared atomic counter that wraps at a limit chosen by
 * width. An optional listener fires once the raw count reaches max - 15, 15 steps before the first
 * wrap.
 */
package com.cydalin.spotmau.coredev.command.dispatch;

import com.cydalin.spotmau.coredev.command.callback.Listenable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 序列号计算器;<br/>
 */
public class SequenceCounter implements Listenable<Integer> {
	private AtomicLong value = new AtomicLong(0);
	private long max;
	private Listenable.Completion listener;
	
	/**16位计数器*/
	public static SequenceCounter create16() {
		return new SequenceCounter(BitWidth.Bit16);
	}
	
	/**32位计数器*/
	public static SequenceCounter create32() {
		return new SequenceCounter(BitWidth.Bit32);
	}
	
	public SequenceCounter(BitWidth bitWidth) {
		if (bitWidth == BitWidth.Bit16) {
			// 0x7FFF for 16-bit, 0x7FFFFFFF for 32-bit; the limit is kept positive so the int
			// returned by next stays non-negative.
			max = 0x7FFFL;
		} else {
			max = 0x7FFFFFFFL;
		}
	}

	public Integer next() {
		long prev = value.getAndIncrement();
		if (prev == max - 15 && listener != null) {
			listener.onComplete();
		}
		long v = prev + 1;
		// Example with 16-bit: max is 32767. prev 32752 fires the listener, and prev 32766 gives v
		// 32767, which returns 0. The raw count keeps growing, and current returns it without the
		// modulo.
		return (int) (v % max);
	}
	
	public void reset() {
		value.set(0);
	}
	
	public int current() {
		return (int) value.get();
	}

	public void setListener(Listenable.Completion listener) {
		this.listener = listener;
	}
	
	private enum BitWidth {
		Bit16, Bit32
	}

}
