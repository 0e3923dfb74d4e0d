package com.prilenor.circularsliderrange;

public final class R {
	public static final class attr {
		public static final int start_angle = 0x7f020102;
		public static final int arc_color = 0x7f020029;
		public static final int arc_dash_size = 0x7f02002a;
		public static final int border_color = 0x7f02003b;
		public static final int border_thickness = 0x7f02003c;
		public static final int end_angle = 0x7f020079;
		public static final int end_thumb_color = 0x7f02007a;
		public static final int end_thumb_image = 0x7f02007b;
		public static final int end_thumb_size = 0x7f02007c;
		public static final int start_thumb_size = 0x7f020105;
		public static final int start_thumb_color = 0x7f020103;
		public static final int start_thumb_image = 0x7f020104;
		public static final int thumb_size = 0x7f020122;
	}

	public static final class styleable {
		public static final int[] CircularSlider = { 0x7f020029, 0x7f02002a, 0x7f02003b, 0x7f02003c, 0x7f020079, 0x7f02007a, 0x7f02007b, 0x7f02007c, 0x7f020102, 0x7f020103, 0x7f020104, 0x7f020105, 0x7f020122 };
		public static final int CircularSlider_thumb_size = 12;
		public static final int CircularSlider_end_thumb_color = 5;
		public static final int CircularSlider_end_thumb_image = 6;
		public static final int CircularSlider_end_thumb_size = 7;
		public static final int CircularSlider_end_angle = 4;
		public static final int CircularSlider_border_color = 2;
		public static final int CircularSlider_border_thickness = 3;
		public static final int CircularSlider_start_angle = 8;
		public static final int CircularSlider_arc_color = 0;
		public static final int CircularSlider_arc_dash_size = 1;
		public static final int CircularSlider_start_thumb_size = 11;
		public static final int CircularSlider_start_thumb_color = 9;
		public static final int CircularSlider_start_thumb_image = 10;
	}
}
