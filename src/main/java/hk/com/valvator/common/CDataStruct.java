package hk.com.valvator.common;

public class CDataStruct {
	// the point class using generic type, only accept Number or its subclasses
	public static class CPoint<T extends Number> {
		T x;
		T y;

		public CPoint() {
		}

		public CPoint(T x, T y) {
			this.x = x;
			this.y = y;
		}
	}

	// the point class using float
	public static class CPointf {
		public float x;
		public float y;

		public CPointf() {
		}

		public CPointf(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
