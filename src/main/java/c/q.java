package c;

import java.util.Arrays;

final class q extends f {
  /** The segments backing this byte string. */
  final transient byte[][] g;

  /**
   * Offsets into {@link #g}: {@code h[i]} is the end position of {@code g[i]} within this byte
   * string, and {@code h[g.length + i]} is where that segment's bytes start in its array.
   */
  final transient int[] h;

  q(c_2 buffer, int byteCount) {
    super(null);

    u.a(buffer.c_4, 0L, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    for (o s = buffer.b; offset < byteCount; s = s.f) {
      if (s.c_4 == s.b) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment. This should not happen!
      }
      offset += s.c_4 - s.b;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the offset table.
    this.g = new byte[segmentCount][];
    this.h = new int[segmentCount * 2];
    offset = 0;
    segmentCount = 0;
    for (o s = buffer.b; offset < byteCount; s = s.f) {
      g[segmentCount] = s.a;
      offset += s.c_4 - s.b;
      if (offset > byteCount) {
        offset = byteCount; // Only count bytes up to byteCount.
      }
      h[segmentCount] = offset;
      h[g.length + segmentCount] = s.b;
      s.d = true;
      segmentCount++;
    }
  }

  /** Copies all segments into one contiguous byte string. */
  private f j() {
    return new f(h());
  }

  @Override public String a() {
    return j().a();
  }

  @Override public String b() {
    return j().b();
  }

  @Override public f c() {
    return j().c();
  }

  @Override public f d() {
    return j().d();
  }

  @Override public f e() {
    return j().e();
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    return o instanceof f && ((f) o).f() == f()
        && a(0, (f) o, 0, f());
  }

  @Override public int f() {
    return h[g.length - 1];
  }

  @Override public f g() {
    return j().g();
  }

  @Override public byte[] h() {
    byte[] result = new byte[h[g.length - 1]];
    int segmentOffset = 0;
    int segmentCount = g.length;
    for (int s = 0, pos = 0; s < segmentCount; pos = h[s], s++) {
      int segmentPos = h[segmentCount + s];
      int byteCount = h[s] - pos;
      System.arraycopy(g[s], segmentPos, result, segmentOffset, byteCount);
      segmentOffset += byteCount;
    }
    return result;
  }

  @Override public int hashCode() {
    int result = c_4;
    if (result != 0) return result;

    result = 1;
    int segmentCount = g.length;
    for (int s = 0, pos = 0; s < segmentCount; pos = h[s], s++) {
      byte[] segment = g[s];
      int segmentPos = h[segmentCount + s];
      int segmentLimit = segmentPos + (h[s] - pos);
      for (int i = segmentPos; i < segmentLimit; i++) {
        result = 31 * result + segment[i];
      }
    }
    c_4 = result;
    return result;
  }

  @Override public String i() {
    return j().i();
  }

  @Override public String toString() {
    return j().toString();
  }

  /** Returns the index of the segment that contains the byte at {@code pos}. */
  private int b(int pos) {
    int i = Arrays.binarySearch(h, 0, g.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  @Override public f a(int beginIndex, int endIndex) {
    return j().a(beginIndex, endIndex);
  }

  @Override public byte a(int i) {
    u.a(h[g.length - 1], i, 1L);
    int segment = b(i);
    int segmentPos = segment == 0 ? 0 : h[segment - 1];
    int segmentIndex = h[g.length + segment];
    return g[segment][i - segmentPos + segmentIndex];
  }

  @Override void a(c_2 buffer) {
    int segmentCount = g.length;
    int pos = 0;
    for (int s = 0; s < segmentCount; s++) {
      int segmentPos = h[segmentCount + s];
      int nextSegmentOffset = h[s];

      o segment = new o(g[s], segmentPos, segmentPos + nextSegmentOffset - pos, true,
          false);
      if (buffer.b == null) {
        segment.g = segment.f = segment;
        buffer.b = segment;
      } else {
        buffer.b.g.a(segment);
      }
      pos = nextSegmentOffset;
    }
    buffer.c_4 += pos;
  }

  @Override
  public boolean a(int offset, f other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > f() - byteCount) return false;

    for (int s = b(offset); byteCount > 0; s++) {
      int segmentOffset = s == 0 ? 0 : h[s - 1];
      int segmentSize = h[s] - segmentOffset;
      int segmentPos = h[g.length + s];

      int justSegment = Math.min(byteCount, segmentSize + segmentOffset - offset);
      if (!other.a(otherOffset, g[s], segmentPos + offset - segmentOffset,
          justSegment)) {
        return false;
      }

      offset += justSegment;
      otherOffset += justSegment;
      byteCount -= justSegment;
    }

    return true;
  }

  @Override public boolean a(int offset, byte[] other, int otherOffset, int byteCount) {
    if (offset < 0 || offset > f() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }
    for (int s = b(offset); byteCount > 0; s++) {
      int segmentOffset = s == 0 ? 0 : h[s - 1];
      int segmentSize = h[s] - segmentOffset;
      int segmentPos = h[g.length + s];

      int justSegment = Math.min(byteCount, segmentSize + segmentOffset - offset);
      if (!u.a(
          g[s], segmentPos + offset - segmentOffset, other, otherOffset, justSegment)) {
        return false;
      }

      offset += justSegment;
      otherOffset += justSegment;
      byteCount -= justSegment;
    }
    return true;
  }
}
