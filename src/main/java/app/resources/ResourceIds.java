/*
 * Holds lookup data only, with no methods: 300 int fields holding small zero-based positions and
 * 143 int arrays holding large int values, all set up once when the class is first initialized.
 * Nothing here ties a position field to a particular array, so a position picks a valid element
 * only from an array whose length is greater than that position. None of the fields is final, so
 * any code can reassign a field or overwrite an array element, and every reader then sees the new
 * value. The class is abstract and declares no instance members, so it can't be instantiated and
 * its fields are reached through the class name.
 */
package app.resources;

/**
 * Styleable attribute sets and the positions of single attributes inside them.
 */
public abstract class ResourceIds {
    /**
     * Each ATTR_INDEX field is a zero-based position: 13 selects the fourteenth entry, so it is
     * usable only with an array of at least 14 values; against the 2-entry STYLEABLE_6 the read
     * throws ArrayIndexOutOfBoundsException. Because the field is not final, it is not a
     * compile-time constant, so other classes read its current value at run time instead of a copy
     * baked in when they were compiled.
     */
    public static int ATTR_INDEX_1 = 13;
    public static int ATTR_INDEX_2 = 4;
    public static int ATTR_INDEX_3 = 9;
    /**
     * Declared without a value, so Java gives it the default 0, the first position of any
     * non-empty array; the same holds for every other ATTR_INDEX field here with no initializer.
     * Position 0 is out of range only for the two empty arrays, STYLEABLE_4 and STYLEABLE_14.
     */
    public static int ATTR_INDEX_4;
    /**
     * Starts a run that climbs by one further down the list: 33 at ATTR_INDEX_9, 34 at
     * ATTR_INDEX_12, 35 at ATTR_INDEX_16, and so on up to 73. Position 32 needs at least 33
     * entries; STYLEABLE_1 has only 29, positions 0 to 28, so it lies outside that array, while
     * STYLEABLE_19 is long enough.
     */
    public static int ATTR_INDEX_5 = 32;
    /**
     * Part of a second climbing run that starts at 13 in ATTR_INDEX_1 and continues with 15 at
     * ATTR_INDEX_10 and 16 at ATTR_INDEX_13. The runs are interleaved field by field, so the
     * numeric order of the names says nothing about the size of the value.
     */
    public static int ATTR_INDEX_6 = 14;
    public static int ATTR_INDEX_7 = 5;
    public static int ATTR_INDEX_8 = 10;
    public static int ATTR_INDEX_9 = 33;
    public static int ATTR_INDEX_10 = 15;
    public static int ATTR_INDEX_11 = 6;
    public static int ATTR_INDEX_12 = 34;
    public static int ATTR_INDEX_13 = 16;
    public static int ATTR_INDEX_14 = 7;
    public static int ATTR_INDEX_15;
    public static int ATTR_INDEX_16 = 35;
    public static int ATTR_INDEX_17 = 17;
    public static int ATTR_INDEX_18 = 8;
    public static int ATTR_INDEX_19;
    public static int ATTR_INDEX_20 = 36;
    public static int ATTR_INDEX_21 = 18;
    public static int ATTR_INDEX_22 = 9;
    public static int ATTR_INDEX_23;
    /**
     * Position 1 is the second entry: for STYLEABLE_6 it reads 2130969206, while for any one-entry
     * array, such as STYLEABLE_2 or STYLEABLE_25, the only valid position is 0.
     */
    public static int ATTR_INDEX_24 = 1;
    public static int ATTR_INDEX_25 = 37;
    public static int ATTR_INDEX_26 = 19;
    public static int ATTR_INDEX_27 = 10;
    /**
     * Several fields hold the same value 1 (ATTR_INDEX_24, ATTR_INDEX_28, ATTR_INDEX_38,
     * ATTR_INDEX_41 and others). Each is its own static int, so reassigning one leaves the others
     * unchanged.
     */
    public static int ATTR_INDEX_28 = 1;
    /**
     * Position 2 needs at least three entries: in STYLEABLE_13 it reads 2130969327, the last of
     * that array's three values, while every two-entry array here is too short for it.
     */
    public static int ATTR_INDEX_29 = 2;
    public static int ATTR_INDEX_30 = 38;
    public static int ATTR_INDEX_31 = 20;
    public static int ATTR_INDEX_32;
    public static int ATTR_INDEX_33 = 11;
    public static int ATTR_INDEX_34;
    public static int ATTR_INDEX_35 = 3;
    public static int ATTR_INDEX_36 = 39;
    public static int ATTR_INDEX_37 = 21;
    public static int ATTR_INDEX_38 = 1;
    public static int ATTR_INDEX_39 = 12;
    public static int ATTR_INDEX_40;
    public static int ATTR_INDEX_41 = 1;
    public static int ATTR_INDEX_42 = 4;
    /**
     * With STYLEABLE_30, which has 42 entries (positions 0 to 41), position 40 reads 2130969891; a
     * value of 42, as in ATTR_INDEX_55, would be one past its last position.
     */
    public static int ATTR_INDEX_43 = 40;
    public static int ATTR_INDEX_44 = 22;
    public static int ATTR_INDEX_45 = 13;
    public static int ATTR_INDEX_46 = 1;
    public static int ATTR_INDEX_47 = 2;
    public static int ATTR_INDEX_48 = 5;
    public static int ATTR_INDEX_49 = 41;
    public static int ATTR_INDEX_50;
    public static int ATTR_INDEX_51 = 23;
    public static int ATTR_INDEX_52 = 14;
    public static int ATTR_INDEX_53 = 3;
    public static int ATTR_INDEX_54 = 6;
    public static int ATTR_INDEX_55 = 42;
    public static int ATTR_INDEX_56 = 1;
    public static int ATTR_INDEX_57 = 24;
    public static int ATTR_INDEX_58;
    public static int ATTR_INDEX_59 = 15;
    public static int ATTR_INDEX_60 = 4;
    public static int ATTR_INDEX_61 = 7;
    public static int ATTR_INDEX_62 = 43;
    public static int ATTR_INDEX_63 = 2;
    public static int ATTR_INDEX_64 = 25;
    public static int ATTR_INDEX_65 = 16;
    public static int ATTR_INDEX_66;
    public static int ATTR_INDEX_67 = 5;
    public static int ATTR_INDEX_68 = 8;
    public static int ATTR_INDEX_69 = 44;
    public static int ATTR_INDEX_70 = 3;
    public static int ATTR_INDEX_71 = 26;
    public static int ATTR_INDEX_72;
    public static int ATTR_INDEX_73 = 19;
    public static int ATTR_INDEX_74 = 1;
    public static int ATTR_INDEX_75 = 6;
    public static int ATTR_INDEX_76 = 9;
    public static int ATTR_INDEX_77 = 45;
    public static int ATTR_INDEX_78 = 4;
    public static int ATTR_INDEX_79 = 27;
    public static int ATTR_INDEX_80 = 1;
    public static int ATTR_INDEX_81 = 20;
    public static int ATTR_INDEX_82 = 2;
    public static int ATTR_INDEX_83 = 7;
    public static int ATTR_INDEX_84 = 10;
    public static int ATTR_INDEX_85 = 46;
    public static int ATTR_INDEX_86 = 5;
    public static int ATTR_INDEX_87 = 28;
    public static int ATTR_INDEX_88 = 21;
    public static int ATTR_INDEX_89 = 8;
    public static int ATTR_INDEX_90 = 12;
    public static int ATTR_INDEX_91 = 47;
    public static int ATTR_INDEX_92 = 6;
    /**
     * Position 29 is exactly one past the end of STYLEABLE_1, whose last valid position is 28, so
     * reading that array at this position throws ArrayIndexOutOfBoundsException.
     */
    public static int ATTR_INDEX_93 = 29;
    public static int ATTR_INDEX_94;
    public static int ATTR_INDEX_95 = 9;
    public static int ATTR_INDEX_96 = 14;
    public static int ATTR_INDEX_97 = 48;
    public static int ATTR_INDEX_98 = 7;
    public static int ATTR_INDEX_99 = 30;
    public static int ATTR_INDEX_100;
    public static int ATTR_INDEX_101 = 1;
    public static int ATTR_INDEX_102 = 49;
    public static int ATTR_INDEX_103 = 8;
    public static int ATTR_INDEX_104 = 31;
    public static int ATTR_INDEX_105;
    public static int ATTR_INDEX_106 = 1;
    public static int ATTR_INDEX_107 = 2;
    public static int ATTR_INDEX_108;
    public static int ATTR_INDEX_109;
    public static int ATTR_INDEX_110 = 50;
    public static int ATTR_INDEX_111 = 9;
    public static int ATTR_INDEX_112 = 32;
    public static int ATTR_INDEX_113 = 1;
    public static int ATTR_INDEX_114 = 2;
    public static int ATTR_INDEX_115 = 1;
    public static int ATTR_INDEX_116 = 51;
    public static int ATTR_INDEX_117 = 10;
    public static int ATTR_INDEX_118 = 33;
    public static int ATTR_INDEX_119 = 2;
    public static int ATTR_INDEX_120 = 3;
    public static int ATTR_INDEX_121;
    public static int ATTR_INDEX_122 = 2;
    public static int ATTR_INDEX_123;
    public static int ATTR_INDEX_124 = 52;
    public static int ATTR_INDEX_125 = 11;
    public static int ATTR_INDEX_126 = 34;
    public static int ATTR_INDEX_127 = 1;
    public static int ATTR_INDEX_128 = 3;
    public static int ATTR_INDEX_129 = 1;
    public static int ATTR_INDEX_130 = 53;
    public static int ATTR_INDEX_131 = 12;
    public static int ATTR_INDEX_132 = 35;
    public static int ATTR_INDEX_133 = 1;
    public static int ATTR_INDEX_134 = 2;
    public static int ATTR_INDEX_135 = 4;
    public static int ATTR_INDEX_136 = 2;
    public static int ATTR_INDEX_137 = 54;
    public static int ATTR_INDEX_138 = 13;
    public static int ATTR_INDEX_139 = 36;
    public static int ATTR_INDEX_140 = 2;
    public static int ATTR_INDEX_141 = 5;
    public static int ATTR_INDEX_142 = 3;
    public static int ATTR_INDEX_143 = 55;
    public static int ATTR_INDEX_144 = 14;
    public static int ATTR_INDEX_145 = 37;
    public static int ATTR_INDEX_146 = 3;
    public static int ATTR_INDEX_147;
    public static int ATTR_INDEX_148 = 6;
    public static int ATTR_INDEX_149 = 4;
    public static int ATTR_INDEX_150 = 56;
    public static int ATTR_INDEX_151 = 15;
    /**
     * In STYLEABLE_30 position 39 reads 2130969738, the third-to-last value; STYLEABLE_1 and other
     * arrays with fewer than 40 entries don't reach it.
     */
    public static int ATTR_INDEX_152 = 39;
    public static int ATTR_INDEX_153 = 4;
    public static int ATTR_INDEX_154 = 1;
    public static int ATTR_INDEX_155 = 9;
    public static int ATTR_INDEX_156 = 5;
    public static int ATTR_INDEX_157 = 57;
    public static int ATTR_INDEX_158 = 16;
    public static int ATTR_INDEX_159 = 40;
    public static int ATTR_INDEX_160 = 5;
    public static int ATTR_INDEX_161 = 2;
    public static int ATTR_INDEX_162 = 10;
    public static int ATTR_INDEX_163 = 6;
    public static int ATTR_INDEX_164 = 58;
    public static int ATTR_INDEX_165 = 17;
    public static int ATTR_INDEX_166 = 41;
    public static int ATTR_INDEX_167 = 7;
    public static int ATTR_INDEX_168 = 3;
    public static int ATTR_INDEX_169 = 7;
    public static int ATTR_INDEX_170 = 59;
    public static int ATTR_INDEX_171 = 18;
    public static int ATTR_INDEX_172 = 8;
    public static int ATTR_INDEX_173 = 4;
    public static int ATTR_INDEX_174 = 2;
    public static int ATTR_INDEX_175 = 8;
    public static int ATTR_INDEX_176 = 60;
    public static int ATTR_INDEX_177 = 19;
    public static int ATTR_INDEX_178;
    public static int ATTR_INDEX_179 = 9;
    public static int ATTR_INDEX_180 = 3;
    public static int ATTR_INDEX_181 = 9;
    public static int ATTR_INDEX_182 = 61;
    public static int ATTR_INDEX_183 = 20;
    public static int ATTR_INDEX_184 = 1;
    public static int ATTR_INDEX_185 = 10;
    public static int ATTR_INDEX_186 = 4;
    public static int ATTR_INDEX_187 = 10;
    /**
     * Value 64 needs an array of at least 65 entries; only the longest arrays, such as
     * STYLEABLE_19 or STYLEABLE_39, are that long.
     */
    public static int ATTR_INDEX_188 = 64;
    public static int ATTR_INDEX_189 = 21;
    public static int ATTR_INDEX_190 = 2;
    public static int ATTR_INDEX_191 = 5;
    public static int ATTR_INDEX_192 = 11;
    public static int ATTR_INDEX_193 = 65;
    public static int ATTR_INDEX_194 = 23;
    public static int ATTR_INDEX_195 = 3;
    public static int ATTR_INDEX_196;
    public static int ATTR_INDEX_197 = 6;
    public static int ATTR_INDEX_198 = 12;
    public static int ATTR_INDEX_199 = 66;
    public static int ATTR_INDEX_200 = 4;
    public static int ATTR_INDEX_201 = 1;
    public static int ATTR_INDEX_202 = 13;
    public static int ATTR_INDEX_203 = 67;
    public static int ATTR_INDEX_204 = 5;
    public static int ATTR_INDEX_205 = 2;
    public static int ATTR_INDEX_206 = 14;
    public static int ATTR_INDEX_207 = 68;
    public static int ATTR_INDEX_208 = 6;
    public static int ATTR_INDEX_209 = 3;
    public static int ATTR_INDEX_210 = 15;
    public static int ATTR_INDEX_211 = 69;
    public static int ATTR_INDEX_212 = 4;
    public static int ATTR_INDEX_213;
    public static int ATTR_INDEX_214 = 16;
    public static int ATTR_INDEX_215 = 70;
    public static int ATTR_INDEX_216;
    public static int ATTR_INDEX_217;
    public static int ATTR_INDEX_218 = 5;
    public static int ATTR_INDEX_219 = 1;
    public static int ATTR_INDEX_220 = 17;
    public static int ATTR_INDEX_221 = 71;
    public static int ATTR_INDEX_222 = 1;
    public static int ATTR_INDEX_223;
    public static int ATTR_INDEX_224 = 6;
    public static int ATTR_INDEX_225 = 2;
    public static int ATTR_INDEX_226 = 18;
    public static int ATTR_INDEX_227 = 72;
    public static int ATTR_INDEX_228 = 2;
    public static int ATTR_INDEX_229 = 1;
    public static int ATTR_INDEX_230 = 7;
    public static int ATTR_INDEX_231 = 3;
    public static int ATTR_INDEX_232 = 19;
    /**
     * At 73 this is the largest value among all ATTR_INDEX fields, so any array with at least 74
     * entries, STYLEABLE_19 among them, accepts every position field without going out of range.
     */
    public static int ATTR_INDEX_233 = 73;
    public static int ATTR_INDEX_234 = 3;
    public static int ATTR_INDEX_235;
    public static int ATTR_INDEX_236;
    public static int ATTR_INDEX_237 = 8;
    public static int ATTR_INDEX_238 = 4;
    public static int ATTR_INDEX_239 = 20;
    public static int ATTR_INDEX_240 = 4;
    public static int ATTR_INDEX_241 = 1;
    public static int ATTR_INDEX_242;
    public static int ATTR_INDEX_243 = 1;
    public static int ATTR_INDEX_244 = 9;
    public static int ATTR_INDEX_245 = 5;
    public static int ATTR_INDEX_246 = 21;
    public static int ATTR_INDEX_247;
    public static int ATTR_INDEX_248 = 5;
    public static int ATTR_INDEX_249 = 3;
    public static int ATTR_INDEX_250 = 1;
    public static int ATTR_INDEX_251 = 2;
    public static int ATTR_INDEX_252 = 6;
    /**
     * Starts a later run that climbs by one: 23 at ATTR_INDEX_260, 24 at ATTR_INDEX_267, 25 at
     * ATTR_INDEX_273 and on to 31 at ATTR_INDEX_300.
     */
    public static int ATTR_INDEX_253 = 22;
    public static int ATTR_INDEX_254 = 1;
    public static int ATTR_INDEX_255 = 6;
    public static int ATTR_INDEX_256 = 4;
    public static int ATTR_INDEX_257 = 2;
    public static int ATTR_INDEX_258 = 3;
    public static int ATTR_INDEX_259 = 7;
    public static int ATTR_INDEX_260 = 23;
    public static int ATTR_INDEX_261 = 2;
    public static int ATTR_INDEX_262 = 7;
    public static int ATTR_INDEX_263 = 5;
    public static int ATTR_INDEX_264 = 4;
    public static int ATTR_INDEX_265;
    public static int ATTR_INDEX_266 = 8;
    public static int ATTR_INDEX_267 = 24;
    public static int ATTR_INDEX_268 = 8;
    public static int ATTR_INDEX_269 = 6;
    public static int ATTR_INDEX_270 = 5;
    public static int ATTR_INDEX_271 = 1;
    public static int ATTR_INDEX_272 = 9;
    public static int ATTR_INDEX_273 = 25;
    public static int ATTR_INDEX_274 = 7;
    public static int ATTR_INDEX_275 = 6;
    public static int ATTR_INDEX_276 = 2;
    public static int ATTR_INDEX_277 = 26;
    public static int ATTR_INDEX_278 = 8;
    public static int ATTR_INDEX_279 = 3;
    public static int ATTR_INDEX_280 = 27;
    public static int ATTR_INDEX_281;
    public static int ATTR_INDEX_282 = 9;
    public static int ATTR_INDEX_283;
    public static int ATTR_INDEX_284 = 4;
    public static int ATTR_INDEX_285;
    public static int ATTR_INDEX_286 = 28;
    public static int ATTR_INDEX_287 = 1;
    public static int ATTR_INDEX_288 = 10;
    public static int ATTR_INDEX_289 = 1;
    public static int ATTR_INDEX_290 = 6;
    public static int ATTR_INDEX_291 = 29;
    public static int ATTR_INDEX_292 = 2;
    public static int ATTR_INDEX_293 = 11;
    public static int ATTR_INDEX_294 = 2;
    public static int ATTR_INDEX_295 = 7;
    public static int ATTR_INDEX_296 = 30;
    public static int ATTR_INDEX_297 = 12;
    public static int ATTR_INDEX_298 = 3;
    public static int ATTR_INDEX_299 = 8;
    /**
     * The last position field, 31, needs at least 32 entries; the 29-entry STYLEABLE_1 is too
     * short for it, while the 42-entry STYLEABLE_30 reads 2130968827 there.
     */
    public static int ATTR_INDEX_300 = 31;
    /**
     * Each array initializer builds a new array object during class initialization. Arrays are
     * mutable, so a write such as STYLEABLE_1[0] = x changes what every later reader sees. This
     * one has 29 entries in ascending order. Its value 2130969028 sits at position 12, but at
     * position 0 in STYLEABLE_47 and position 1 in STYLEABLE_48, so a position identifies a value
     * only together with its array.
     */
    public static int[] STYLEABLE_1 = {2130968657, 2130968665, 2130968666, 2130968921, 2130968922, 2130968923, 2130968924,
            2130968925, 2130968926, 2130968972, 2130968992, 2130968993, 2130969028, 2130969156, 2130969164, 2130969171,
            2130969172, 2130969176, 2130969199, 2130969223, 2130969351, 2130969520, 2130969615, 2130969628, 2130969629,
            2130969798, 2130969802, 2130969940, 2130969954};
    /**
     * One entry, so only position 0 is valid. Its value 16842931 also opens STYLEABLE_44,
     * STYLEABLE_69 and STYLEABLE_102, so position 0 reads the same value from all four.
     */
    public static int[] STYLEABLE_2 = {16842931};
    public static int[] STYLEABLE_3 = {16843071};
    /**
     * Length 0, not null: a loop over it runs zero times, and reading any position, even 0, throws
     * ArrayIndexOutOfBoundsException. Each new int[0] is a separate object, so this array and
     * STYLEABLE_14 compare false with == even though both are empty.
     */
    public static int[] STYLEABLE_4 = new int[0];
    /**
     * Positions 0 and 1 hold the same values as in STYLEABLE_1, but 2130969156 is at position 3
     * here and at position 13 there, so a position that fits one array can't be reused for the
     * other.
     */
    public static int[] STYLEABLE_5 = {2130968657, 2130968665, 2130968829, 2130969156, 2130969802, 2130969954};
    /**
     * Two entries, positions 0 and 1: position 1 reads 2130969206, and any position of 2 or more
     * is out of range.
     */
    public static int[] STYLEABLE_6 = {2130969055, 2130969206};
    /**
     * Eight entries: one value below seventeen million first, then seven larger values in
     * ascending order, so the first large value sits at position 1.
     */
    public static int[] STYLEABLE_7 = {16842994, 2130968743, 2130968746, 2130969340, 2130969341, 2130969516, 2130969741,
            2130969749};
    /**
     * Holds the same six values, in the same order, as STYLEABLE_124, but the two are distinct
     * objects: Arrays.equals reports them equal, == does not, and writing an element of one leaves
     * the other unchanged.
     */
    public static int[] STYLEABLE_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is at position 1 here, but at position 0 in STYLEABLE_10 and STYLEABLE_125, so
     * reading that value needs a different position depending on the array.
     */
    public static int[] STYLEABLE_9 = {16842960, 16843161};
    public static int[] STYLEABLE_10 = {16843161, 16843849, 16843850, 16843851};
    public static int[] STYLEABLE_11 = {16842964, 16843919, 16844096, 2130969028, 2130969056, 2130969329, 2130969330, 2130969331,
            2130969788};
    public static int[] STYLEABLE_12 = {2130969779, 2130969780, 2130969784, 2130969785};
    public static int[] STYLEABLE_13 = {2130969325, 2130969326, 2130969327};
    /**
     * The second empty array; even a position field left at its default 0 is out of range for it.
     */
    public static int[] STYLEABLE_14 = new int[0];
    public static int[] STYLEABLE_15 = {16843033, 2130969768, 2130969937, 2130969938};
    public static int[] STYLEABLE_16 = {16843074, 2130969931, 2130969932, 2130969933};
    public static int[] STYLEABLE_17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] STYLEABLE_18 = {16842804, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130969006,
            2130969007, 2130969008, 2130969009, 2130969011, 2130969012, 2130969013, 2130969014, 2130969032, 2130969094,
            2130969130, 2130969140, 2130969254, 2130969333, 2130969846, 2130969901};
    /**
     * More than 74 entries, so every ATTR_INDEX value, up to the largest of 73, selects a valid
     * element here.
     */
    public static int[] STYLEABLE_19 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593,
            2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
            2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615,
            2130968620, 2130968621, 2130968622, 2130968623, 2130968643, 2130968711, 2130968735, 2130968736, 2130968737,
            2130968738, 2130968739, 2130968748, 2130968749, 2130968776, 2130968787, 2130968842, 2130968843, 2130968844,
            2130968846, 2130968847, 2130968848, 2130968849, 2130968874, 2130968876, 2130968898, 2130968936, 2130968989,
            2130968990, 2130968991, 2130968995, 2130969000, 2130969019, 2130969020, 2130969023, 2130969024, 2130969027,
            2130969171, 2130969189, 2130969336, 2130969337, 2130969338, 2130969339, 2130969342, 2130969343, 2130969344,
            2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969549, 2130969550, 2130969551,
            2130969614, 2130969616, 2130969642, 2130969644, 2130969645, 2130969646, 2130969691, 2130969692, 2130969693,
            2130969694, 2130969759, 2130969760, 2130969811, 2130969869, 2130969871, 2130969872, 2130969873, 2130969875,
            2130969876, 2130969877, 2130969878, 2130969889, 2130969890, 2130969957, 2130969958, 2130969960, 2130969961,
            2130970001, 2130970015, 2130970016, 2130970017, 2130970018, 2130970019, 2130970020, 2130970021, 2130970022,
            2130970023, 2130970024};
    public static int[] STYLEABLE_20 = {2130968641, 2130968658, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673,
            2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683,
            2130968684, 2130968685, 2130969173, 2130969174, 2130969253, 2130969431, 2130969435, 2130969526, 2130969528,
            2130969998, 2130969999};
    public static int[] STYLEABLE_21 = {16843065, 2130969161, 2130969200, 2130969205, 2130969460, 2130969733, 2130969735,
            2130969969, 2130969972, 2130969979};
    public static int[] STYLEABLE_22 = {2130968619, 2130968667, 2130969028, 2130969074, 2130969075, 2130969076, 2130969077,
            2130969078, 2130969079, 2130969080, 2130969165, 2130969440, 2130969519, 2130969541, 2130969543, 2130969544,
            2130969656};
    public static int[] STYLEABLE_23 = {16843072, 2130968904, 2130969217, 2130969699, 2130969707};
    public static int[] STYLEABLE_24 = {16843039, 16843040, 16843840, 2130968667, 2130968692, 2130968693, 2130968694, 2130968695,
            2130968696, 2130968698, 2130968699, 2130968700, 2130968701, 2130969150, 2130969378, 2130969379, 2130969380,
            2130969541, 2130969543, 2130969544, 2130969548, 2130969699, 2130969707, 2130969732};
    public static int[] STYLEABLE_25 = {2130968624};
    public static int[] STYLEABLE_26 = {2130969635, 2130969731};
    public static int[] STYLEABLE_27 = {16843071, 16843072, 2130968752, 2130968753, 2130968754, 2130968756, 2130968757,
            2130968758, 2130968927, 2130968928, 2130968930, 2130968931, 2130968933};
    /**
     * Eleven consecutive values, so the value at position p is 2130968760 + p; position 4, for
     * example, reads 2130968764, and the last position, 10, reads 2130968770.
     */
    public static int[] STYLEABLE_28 = {2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766,
            2130968767, 2130968768, 2130968769, 2130968770};
    public static int[] STYLEABLE_29 = {16843016, 2130968773, 2130968774, 2130968775};
    /**
     * The seven smaller values fill positions 0 to 6, and the first large value, 2130968779, is at
     * position 7.
     */
    public static int[] STYLEABLE_30 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968779,
            2130968780, 2130968784, 2130968785, 2130968788, 2130968789, 2130968790, 2130968792, 2130968793, 2130968794,
            2130968795, 2130968796, 2130968797, 2130968798, 2130968803, 2130968804, 2130968805, 2130968807, 2130968822,
            2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130969044, 2130969162, 2130969177,
            2130969181, 2130969660, 2130969699, 2130969707, 2130969738, 2130969891, 2130969906};
    public static int[] STYLEABLE_31 = {2130968778, 2130968799, 2130968800, 2130968801, 2130969695, 2130969750, 2130969751};
    public static int[] STYLEABLE_32 = {2130969201, 2130969203, 2130969204};
    public static int[] STYLEABLE_33 = {2130968818, 2130968821};
    public static int[] STYLEABLE_34 = {2130968819, 2130969409, 2130969696};
    public static int[] STYLEABLE_35 = {2130968833, 2130968834, 2130968835, 2130968934, 2130969058, 2130969059, 2130969060,
            2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969073, 2130969142, 2130969434, 2130969685,
            2130969687, 2130969789, 2130969940, 2130969942, 2130969943, 2130969950, 2130969953, 2130969956};
    public static int[] STYLEABLE_36 = {2130969263, 2130969264};
    public static int[] STYLEABLE_37 = {16843173, 16843551, 16844359, 2130968625, 2130969249};
    public static int[] STYLEABLE_38 = {16843015, 2130968740, 2130968750, 2130968751};
    /**
     * Shares long stretches of values with STYLEABLE_40 and STYLEABLE_42, but not their positions:
     * 16843039 is at position 9 here and in STYLEABLE_42, yet at position 14 in STYLEABLE_40,
     * because that array has more values ahead of it.
     */
    public static int[] STYLEABLE_39 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968631,
            2130968687, 2130968688, 2130968689, 2130968772, 2130968916, 2130968917, 2130969005, 2130969110, 2130969111,
            2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
            2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969152, 2130969265,
            2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
            2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283,
            2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
            2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
            2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
            2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320,
            2130969323, 2130969328, 2130969510, 2130969511, 2130969557, 2130969564, 2130969612, 2130969630, 2130969631,
            2130969632, 2130969982, 2130969984, 2130969986, 2130970006};
    /**
     * Five values not found at the start of STYLEABLE_39 come before 16843039, pushing it and
     * everything after it to later positions than in that array.
     */
    public static int[] STYLEABLE_40 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968687, 2130968688, 2130968689, 2130968772,
            2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968913, 2130968916, 2130968917, 2130969110,
            2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119,
            2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969152,
            2130969257, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272,
            2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281,
            2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
            2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299,
            2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308,
            2130969309, 2130969310, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
            2130969319, 2130969320, 2130969323, 2130969324, 2130969328};
    public static int[] STYLEABLE_41 = {2130968919, 2130969570};
    public static int[] STYLEABLE_42 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968628, 2130968631, 2130968687, 2130968688, 2130968689, 2130968772, 2130968912, 2130968916, 2130968917,
            2130968988, 2130969005, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
            2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969124, 2130969125, 2130969126,
            2130969127, 2130969128, 2130969152, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
            2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969282, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
            2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
            2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969307, 2130969308,
            2130969309, 2130969310, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318,
            2130969319, 2130969320, 2130969323, 2130969328, 2130969510, 2130969511, 2130969557, 2130969564, 2130969612,
            2130969632, 2130969984, 2130969986};
    public static int[] STYLEABLE_43 = {2130969248, 2130969787};
    public static int[] STYLEABLE_44 = {16842931, 2130969260, 2130969261, 2130969262, 2130969311, 2130969321, 2130969322};
    public static int[] STYLEABLE_45 = {2130968640, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970, 2130968971,
            2130968973, 2130968974, 2130968975, 2130969458};
    public static int[] STYLEABLE_46 = {2130968636, 2130968637, 2130968686, 2130968841, 2130969010, 2130969149, 2130969758,
            2130969912};
    /**
     * One entry, 2130969028 at position 0; the same value is at position 1 in the next array and
     * at position 12 in STYLEABLE_1.
     */
    public static int[] STYLEABLE_47 = {2130969028};
    public static int[] STYLEABLE_48 = {2130968832, 2130969028, 2130969066, 2130969067, 2130969162, 2130969738, 2130969742};
    /**
     * STYLEABLE_51 repeats this array's first value at the same position 0; position 1 exists only
     * here.
     */
    public static int[] STYLEABLE_49 = {2130968690, 2130968691};
    public static int[] STYLEABLE_50 = {16842766, 2130968667, 2130968668, 2130968710, 2130969028, 2130969044, 2130969081,
            2130969082, 2130969162, 2130969175, 2130969433, 2130969624, 2130969660, 2130969699, 2130969707, 2130969738,
            2130969994};
    public static int[] STYLEABLE_51 = {2130968690};
    public static int[] STYLEABLE_52 = {2130969234, 2130969334};
    public static int[] STYLEABLE_53 = {2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
            2130969138};
    public static int[] STYLEABLE_54 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969129, 2130969139, 2130969140,
            2130969141, 2130969991};
    public static int[] STYLEABLE_55 = {16843017, 16843264, 2130969144};
    /**
     * 16842961 is at position 2 here but at position 1 in the next array, which leaves out
     * 16842960.
     */
    public static int[] STYLEABLE_56 = {16842755, 16842960, 16842961};
    public static int[] STYLEABLE_57 = {16842755, 16842961};
    public static int[] STYLEABLE_58 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static int[] STYLEABLE_59 = {16843173, 16844052};
    public static int[] STYLEABLE_60 = {2130968627, 2130968702, 2130968734, 2130968935, 2130968960, 2130969190, 2130969191,
            2130969192, 2130969193, 2130969537, 2130969662, 2130969668, 2130969678, 2130970008};
    public static int[] STYLEABLE_61 = {2130969378, 2130969379, 2130969380, 2130969541, 2130969543, 2130969544, 2130969546,
            2130969548};
    public static int[] STYLEABLE_62 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968965, 2130969146, 2130969510, 2130969512, 2130969982, 2130969984,
            2130969986};
    /**
     * Almost the same as STYLEABLE_65, both with 21 entries: positions 0 to 15 match, but position
     * 16 reads 2130970010 here and 2130970009 there, and the values shift by one from there to the
     * end.
     */
    public static int[] STYLEABLE_63 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968965, 2130969146, 2130969510, 2130969512, 2130969984, 2130969986, 2130970010, 2130970011,
            2130970012, 2130970013, 2130970014};
    public static int[] STYLEABLE_64 = {2130968965, 2130969005, 2130969146, 2130969246, 2130969512, 2130969557, 2130969559,
            2130969560, 2130969561, 2130969562, 2130969752, 2130969984};
    public static int[] STYLEABLE_65 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968965, 2130969146, 2130969510, 2130969512, 2130969984, 2130969986, 2130970009, 2130970010,
            2130970011, 2130970012, 2130970013};
    public static int[] STYLEABLE_66 = {2130969146, 2130969512, 2130969513, 2130969514, 2130969529, 2130969531, 2130969532,
            2130969988, 2130969989, 2130969990, 2130970003, 2130970004, 2130970005};
    public static int[] STYLEABLE_67 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968687, 2130968688, 2130968689, 2130968772, 2130968916, 2130968917, 2130969152, 2130969265, 2130969266,
            2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275,
            2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
            2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969300, 2130969301, 2130969302, 2130969303,
            2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969312, 2130969313,
            2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969323, 2130969328,
            2130969432, 2130969437, 2130969459, 2130969463};
    public static int[] STYLEABLE_68 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968993, 2130968998, 2130969438,
            2130969736};
    public static int[] STYLEABLE_69 = {16842931, 16842996, 16842997, 16843137};
    public static int[] STYLEABLE_70 = {2130969198, 2130969202, 2130969978};
    public static int[] STYLEABLE_71 = {16843436, 16843437};
    public static int[] STYLEABLE_72 = {2130968660, 2130968661, 2130968662, 2130968663, 2130968667};
    public static int[] STYLEABLE_73 = {2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386};
    public static int[] STYLEABLE_74 = {16843296, 16843916, 2130969018, 2130969745, 2130969746, 2130969747, 2130969748};
    public static int[] STYLEABLE_75 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968667, 2130968668,
            2130968948, 2130969028, 2130969176, 2130969178, 2130969179, 2130969180, 2130969182, 2130969183, 2130969660,
            2130969699, 2130969707, 2130969790, 2130969791, 2130969955};
    public static int[] STYLEABLE_76 = {16842766, 2130968777, 2130969695, 2130969751};
    /**
     * The largest value here, 2130970031, is still below Integer.MAX_VALUE (2147483647), so it is
     * stored as a positive int.
     */
    public static int[] STYLEABLE_77 = {16843277, 2130968667, 2130968977, 2130968978, 2130968979, 2130968980, 2130969525,
            2130969643, 2130970029, 2130970030, 2130970031};
    public static int[] STYLEABLE_78 = {16843191, 16843192, 16843193, 16843194, 2130969215, 2130969227, 2130969228, 2130969235,
            2130969236, 2130969243};
    public static int[] STYLEABLE_79 = {16843237, 2130968755, 2130968779, 2130968781, 2130968782, 2130968783, 2130968784,
            2130969660, 2130969699, 2130969707, 2130969781, 2130969790, 2130969791};
    /**
     * Eleven entries; 2130969996 is at position 10 here, at position 1 in STYLEABLE_83 and at
     * position 0 in STYLEABLE_128.
     */
    public static int[] STYLEABLE_80 = {16843015, 2130968740, 2130968742, 2130968744, 2130968745, 2130968750, 2130968771,
            2130968786, 2130969045, 2130969052, 2130969996};
    public static int[] STYLEABLE_81 = {2130969782, 2130969783};
    public static int[] STYLEABLE_82 = {2130968994, 2130968996, 2130968997, 2130968999, 2130969255};
    public static int[] STYLEABLE_83 = {2130968750, 2130969996};
    /**
     * The same two values end STYLEABLE_101 and STYLEABLE_118 at positions 6 and 7, and
     * STYLEABLE_121 at positions 8 and 9.
     */
    public static int[] STYLEABLE_84 = {2130969699, 2130969707};
    public static int[] STYLEABLE_85 = {2130969916, 2130969917, 2130969918, 2130969919, 2130969973, 2130969974, 2130969975};
    /**
     * Differs from the next array only at position 0; positions 1 and 2 read the same values from
     * both.
     */
    public static int[] STYLEABLE_86 = {16843958, 16844159, 2130969333};
    public static int[] STYLEABLE_87 = {16842804, 16844159, 2130969333};
    public static int[] STYLEABLE_88 = {2130968667, 2130968820, 2130969247};
    public static int[] STYLEABLE_89 = {2130969352, 2130969354, 2130969519, 2130969799, 2130969941};
    public static int[] STYLEABLE_90 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] STYLEABLE_91 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968626, 2130968920,
            2130969182, 2130969183, 2130969527, 2130969734, 2130969963};
    public static int[] STYLEABLE_92 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969622,
            2130969792};
    public static int[] STYLEABLE_93 = {2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969469};
    public static int[] STYLEABLE_94 = {2130968628, 2130968631, 2130969005, 2130969509, 2130969511, 2130969557, 2130969630,
            2130969631, 2130969632, 2130969984};
    public static int[] STYLEABLE_95 = {2130969530, 2130969533};
    public static int[] STYLEABLE_96 = {2130968634, 2130968962, 2130969257, 2130969470, 2130969510, 2130969739};
    public static int[] STYLEABLE_97 = {2130968981, 2130969258};
    public static int[] STYLEABLE_98 = {2130969843, 2130969844, 2130969845};
    public static int[] STYLEABLE_99 = {16843093, 16843097, 16843173, 2130969377, 2130969699};
    public static int[] STYLEABLE_100 = {2130968614, 2130968667, 2130969028, 2130969213, 2130969214, 2130969219, 2130969220,
            2130969224, 2130969225, 2130969226, 2130969240, 2130969241, 2130969242, 2130969243, 2130969252, 2130969439};
    public static int[] STYLEABLE_101 = {2130969155, 2130969222, 2130969441, 2130969541, 2130969546, 2130969548, 2130969699,
            2130969707};
    public static int[] STYLEABLE_102 = {16842931, 16842964, 16842973, 16843039, 2130968713, 2130968996, 2130968997, 2130969016,
            2130969028, 2130969155, 2130969214, 2130969216, 2130969218, 2130969219, 2130969220, 2130969221, 2130969226,
            2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969239, 2130969241,
            2130969243, 2130969245, 2130969439, 2130969699, 2130969707, 2130969793, 2130969794, 2130969795, 2130969796,
            2130969964};
    public static int[] STYLEABLE_103 = {2130968817, 2130969842};
    public static int[] STYLEABLE_104 = {2130968642, 2130969002, 2130969003, 2130969004, 2130969332, 2130969428, 2130969436,
            2130969515, 2130969523, 2130969535, 2130969661, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767,
            2130969965, 2130969966, 2130969967};
    public static int[] STYLEABLE_105 = {16843126, 16843465, 2130969536};
    public static int[] STYLEABLE_106 = {2130969778};
    public static int[] STYLEABLE_107 = {16842972, 16843551, 2130969299, 2130969510, 2130970006};
    /**
     * Its single value, 2130969409, is at position 1 in STYLEABLE_34, so position 0 reads it here
     * and position 1 reads it there.
     */
    public static int[] STYLEABLE_108 = {2130969409};
    public static int[] STYLEABLE_109 = {2130969461, 2130969997};
    public static int[] STYLEABLE_110 = {2130969540, 2130969547};
    public static int[] STYLEABLE_111 = {16842948, 16842987, 16842993, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090,
            2130969259, 2130969659, 2130969757, 2130969769};
    public static int[] STYLEABLE_112 = {2130969207};
    public static int[] STYLEABLE_113 = {2130968697};
    public static int[] STYLEABLE_114 = {16842804, 16843087, 16843088, 2130968667, 2130968982, 2130968984, 2130969028, 2130969143,
            2130969163, 2130969519, 2130969790, 2130969791, 2130969939};
    public static int[] STYLEABLE_115 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968629,
            2130968630, 2130968644, 2130968656, 2130968667, 2130968822, 2130968903, 2130968983, 2130969151, 2130969155,
            2130969163, 2130969184, 2130969256, 2130969633, 2130969634, 2130969688, 2130969689, 2130969690, 2130969797,
            2130969806, 2130969995, 2130970007};
    public static int[] STYLEABLE_116 = {2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968949, 2130968950,
            2130968951, 2130968952, 2130968953};
    public static int[] STYLEABLE_117 = {2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
            2130969699, 2130969707, 2130969790, 2130969791};
    public static int[] STYLEABLE_118 = {16843039, 16843040, 16843840, 2130968667, 2130968692, 2130968942, 2130969699, 2130969707};
    public static int[] STYLEABLE_119 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969153, 2130969154, 2130969250,
            2130969251, 2130969462, 2130969913, 2130969914, 2130969915, 2130969920, 2130969921, 2130969922, 2130969926,
            2130969927, 2130969928, 2130969929, 2130969930, 2130969934, 2130969935, 2130969936, 2130969969, 2130969970,
            2130969971, 2130969976, 2130969977, 2130969978};
    public static int[] STYLEABLE_120 = {2130969754, 2130969755, 2130969756};
    public static int[] STYLEABLE_121 = {16843039, 2130968612, 2130968632, 2130968664, 2130968667, 2130968668, 2130969028,
            2130969429, 2130969699, 2130969707};
    public static int[] STYLEABLE_122 = {16842930, 16843126, 16843131, 16843362, 2130969615};
    public static int[] STYLEABLE_123 = {16842960, 2130968918};
    public static int[] STYLEABLE_124 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Single entry at position 0, where STYLEABLE_10 also keeps this value; in STYLEABLE_9 it is
     * at position 1.
     */
    public static int[] STYLEABLE_125 = {16843161};
    public static int[] STYLEABLE_126 = {2130968985};
    public static int[] STYLEABLE_127 = {16843044, 16843045, 16843074, 2130969740, 2130969762, 2130969809, 2130969810, 2130969812,
            2130969923, 2130969924, 2130969925, 2130969968, 2130969980, 2130969981};
    public static int[] STYLEABLE_128 = {2130969996};
    public static int[] STYLEABLE_129 = {16842754, 16842994, 16843087};
    public static int[] STYLEABLE_130 = {2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819,
            2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828,
            2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969836, 2130969837, 2130969839,
            2130969840, 2130969841};
    public static int[] STYLEABLE_131 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969130, 2130969140, 2130969846, 2130969901};
    public static int[] STYLEABLE_132 = {2130969896};
    public static int[] STYLEABLE_133 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968721,
            2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730,
            2130968731, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968959, 2130968963, 2130968964,
            2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969046,
            2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969053, 2130969054, 2130969057, 2130969157,
            2130969158, 2130969159, 2130969160, 2130969167, 2130969168, 2130969169, 2130969170, 2130969552, 2130969553,
            2130969554, 2130969555, 2130969556, 2130969567, 2130969568, 2130969569, 2130969619, 2130969620, 2130969621,
            2130969699, 2130969707, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777,
            2130969803, 2130969804, 2130969805};
    public static int[] STYLEABLE_134 = {16842804, 2130969042, 2130969043};
    public static int[] STYLEABLE_135 = {16842927, 16843072, 2130968741, 2130968830, 2130968831, 2130968921, 2130968922,
            2130968923, 2130968924, 2130968925, 2130968926, 2130969351, 2130969353, 2130969430, 2130969439, 2130969517,
            2130969518, 2130969615, 2130969798, 2130969800, 2130969801, 2130969940, 2130969944, 2130969945, 2130969946,
            2130969947, 2130969948, 2130969949, 2130969951, 2130969952};
    public static int[] STYLEABLE_136 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968667,
            2130969737};
    public static int[] STYLEABLE_137 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969982};
    public static int[] STYLEABLE_138 = {16842960, 2130968650, 2130968914, 2130968915, 2130969021, 2130969258, 2130969507,
            2130969557, 2130969770, 2130969983, 2130969985};
    public static int[] STYLEABLE_139 = {2130968918, 2130969652, 2130969653, 2130969654, 2130969655};
    public static int[] STYLEABLE_140 = {16842752, 16842970, 2130969542, 2130969545, 2130969911};
    public static int[] STYLEABLE_141 = {16842964, 2130968667, 2130968668};
    /**
     * 16842948 is also at position 0 in STYLEABLE_39, STYLEABLE_40, STYLEABLE_42, STYLEABLE_67 and
     * STYLEABLE_111, but at position 1 in STYLEABLE_68.
     */
    public static int[] STYLEABLE_142 = {16842948};
    /**
     * Three entries, positions 0 to 2; 16842960 is at position 0 here, as in STYLEABLE_9,
     * STYLEABLE_56 and STYLEABLE_123, but at position 1 in STYLEABLE_39 and STYLEABLE_42.
     */
    public static int[] STYLEABLE_143 = {16842960, 16842994, 16842995};
}
