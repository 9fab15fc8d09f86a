// Stand-in for the Chilkat library class com.chilkatsoft.CkDateTime (no registry serves it); it
// holds one instant through java.time. As the program's callers use them, "ticks" are counted
// since 1970-01-01 UTC in units of 10 ms (ticks * 10 = epoch milliseconds), Unix time in seconds.
// bLocal = true reads or writes the value as local wall-clock time instead of UTC.
package com.chilkatsoft;

import java.time.Instant;
import java.time.ZoneId;

public class CkDateTime {

	private Instant instant = Instant.now();

	CkDateTime(Instant instant) {
		this.instant = instant;
	}

	public CkDateTime() {
	}

	private long offsetMillis(boolean bLocal) {
		return bLocal ? ZoneId.systemDefault().getRules().getOffset(instant).getTotalSeconds() * 1000L : 0L;
	}

	Instant toInstant() {
		return instant;
	}

	public long GetAsUnixTime64(boolean bLocal) {
		return Math.floorDiv(instant.toEpochMilli() + offsetMillis(bLocal), 1000L);
	}

	public boolean SetFromUnixTime64(boolean bLocal, long t) {
		instant = Instant.ofEpochSecond(t);
		instant = instant.minusMillis(offsetMillis(bLocal));
		return true;
	}

	public long GetAsDateTimeTicks(boolean bLocal) {
		return Math.floorDiv(instant.toEpochMilli() + offsetMillis(bLocal), 10L);
	}

	public boolean SetFromDateTimeTicks(boolean bLocal, long ticks) {
		instant = Instant.ofEpochMilli(ticks * 10L);
		instant = instant.minusMillis(offsetMillis(bLocal));
		return true;
	}
}
