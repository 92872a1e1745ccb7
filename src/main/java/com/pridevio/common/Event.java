/*
 * Shared constant table for the app: numeric event codes, string event names, result, payment and
 * role strings, and storage folder paths built on FileUtils.getStorageDir(). The int codes and the
 * final literal strings are compile-time constants, so callers get copies of them when compiled.
 * The path and subject-type fields are ordinary static fields, set once when the class is first
 * initialized and in textual order. Several codes reuse one number under a second _ALT name, so a
 * receiver that only sees the int cannot tell the two names apart.
 */
package com.pridevio.common;

import com.pridevio.utils.FileUtils;
import java.io.File;

public class Event {

	/**
	 * Every static final int with a literal value is inlined into the classes that use it, so a
	 * changed number here only reaches a caller once that caller is recompiled too. The numbers
	 * are not contiguous: 26 to 31 and 34 are skipped after this block. Later blocks are also not
	 * in sorted order.
	 */
	public static final int EVENT_CODE_17 = 17;

	public static final int EVENT_CODE_18 = 18;

	public static final int EVENT_CODE_19 = 19;

	public static final int EVENT_CODE_20 = 20;

	public static final int EVENT_CODE_21 = 21;

	public static final int EVENT_CODE_22 = 22;

	public static final int EVENT_CODE_23 = 23;

	public static final int EVENT_CODE_24 = 24;

	public static final int EVENT_CODE_25 = 25;

	public static final int EVENT_CODE_32 = 32;

	public static final int EVENT_CODE_33 = 33;

	public static final int EVENT_CODE_35 = 35;

	public static final int EVENT_CODE_36 = 36;

	public static final int EVENT_CODE_37 = 37;

	public static final int EVENT_CODE_38 = 38;

	public static final int EVENT_CODE_39 = 39;

	public static final int EVENT_CODE_40 = 40;

	public static final int EVENT_CODE_41 = 41;

	public static final int EVENT_CODE_48 = 48;

	public static final int EVENT_CODE_49 = 49;

	public static final int EVENT_CODE_50 = 50;

	public static final int EVENT_CODE_51 = 51;

	public static final int EVENT_CODE_54 = 54;

	public static final int EVENT_CODE_125 = 125;

	public static final int EVENT_CODE_126 = 126;

	public static final int EVENT_CODE_127 = 127;

	public static final int EVENT_CODE_128 = 128;

	public static final int EVENT_CODE_129 = 129;

	public static final int EVENT_CODE_130 = 130;

	public static final int EVENT_CODE_131 = 131;

	public static final int EVENT_CODE_132 = 132;

	public static final int EVENT_CODE_133 = 133;

	public static final int EVENT_CODE_134 = 134;

	public static final int EVENT_CODE_135 = 135;

	public static final int EVENT_CODE_136 = 136;

	public static final int EVENT_CODE_137 = 137;

	public static final int EVENT_CODE_138 = 138;

	public static final int EVENT_CODE_139 = 139;

	public static final int EVENT_CODE_140 = 140;

	public static final int EVENT_CODE_141 = 141;

	public static final int EVENT_CODE_149 = 149;

	public static final int EVENT_CODE_150 = 150;

	public static final int EVENT_CODE_151 = 151;

	public static final int EVENT_CODE_152 = 152;

	public static final int EVENT_CODE_153 = 153;

	public static final int EVENT_CODE_154 = 154;

	public static final int EVENT_CODE_157 = 157;

	public static final int EVENT_CODE_158 = 158;

	public static final int EVENT_CODE_159 = 159;

	public static final int EVENT_CODE_160 = 160;

	public static final int EVENT_CODE_161 = 161;

	public static final int EVENT_CODE_162 = 162;

	public static final int EVENT_CODE_163 = 163;

	public static final int EVENT_CODE_164 = 164;

	public static final int EVENT_CODE_165 = 165;

	public static final int EVENT_CODE_166 = 166;

	public static final int EVENT_CODE_167 = 167;

	public static final int EVENT_CODE_168 = 168;

	public static final int EVENT_CODE_169 = 169;

	public static final int EVENT_CODE_170 = 170;

	public static final int EVENT_CODE_171 = 171;

	public static final int EVENT_CODE_172 = 172;

	public static final int EVENT_CODE_173 = 173;

	public static final int EVENT_CODE_174 = 174;

	public static final int EVENT_CODE_175 = 175;

	public static final int EVENT_CODE_176 = 176;

	public static final int EVENT_CODE_177 = 177;

	public static final int EVENT_CODE_178 = 178;

	public static final int EVENT_CODE_179 = 179;

	public static final int EVENT_CODE_180 = 180;

	public static final int EVENT_CODE_181 = 181;

	public static final int EVENT_CODE_182 = 182;

	public static final int EVENT_CODE_183 = 183;

	public static final int EVENT_CODE_184 = 184;

	public static final int EVENT_CODE_185 = 185;

	public static final int EVENT_CODE_186 = 186;

	public static final int EVENT_CODE_187 = 187;

	public static final int EVENT_CODE_188 = 188;

	public static final int EVENT_CODE_189 = 189;

	public static final int EVENT_CODE_190 = 190;

	public static final int EVENT_CODE_191 = 191;

	public static final int EVENT_CODE_192 = 192;

	public static final int EVENT_CODE_193 = 193;

	public static final int EVENT_CODE_194 = 194;

	public static final int EVENT_CODE_195 = 195;

	public static final int EVENT_CODE_196 = 196;

	public static final int EVENT_CODE_197 = 197;

	public static final int EVENT_CODE_198 = 198;

	public static final int EVENT_CODE_199 = 199;

	public static final int EVENT_CODE_200 = 200;

	public static final int EVENT_CODE_201 = 201;

	public static final int EVENT_CODE_202 = 202;

	public static final int EVENT_CODE_203 = 203;

	public static final int EVENT_CODE_204 = 204;

	public static final int EVENT_CODE_205 = 205;

	public static final int EVENT_CODE_206 = 206;

	/**
	 * Same value as EVENT_CODE_206. Both names can't be used as separate case labels in one
	 * switch, because Java rejects duplicate case values.
	 */
	public static final int EVENT_CODE_206_ALT = 206;

	public static final int EVENT_CODE_208 = 208;

	public static final int EVENT_CODE_209 = 209;

	public static final int EVENT_CODE_210 = 210;

	public static final int EVENT_CODE_211 = 211;

	public static final int EVENT_CODE_212 = 212;

	public static final int EVENT_CODE_213 = 213;

	public static final int EVENT_CODE_214 = 214;

	public static final int EVENT_CODE_215 = 215;

	public static final int EVENT_CODE_216 = 216;

	public static final int EVENT_CODE_217 = 217;

	public static final int EVENT_CODE_218 = 218;

	public static final int EVENT_CODE_219 = 219;

	public static final int EVENT_CODE_220 = 220;

	public static final int EVENT_CODE_221 = 221;

	public static final int EVENT_CODE_222 = 222;

	public static final int EVENT_CODE_223 = 223;

	public static final int EVENT_CODE_224 = 224;

	public static final int EVENT_CODE_225 = 225;

	public static final int EVENT_CODE_226 = 226;

	public static final int EVENT_CODE_227 = 227;

	public static final int EVENT_CODE_228 = 228;

	public static final int EVENT_CODE_229 = 229;

	public static final int EVENT_CODE_231 = 231;

	public static final int EVENT_CODE_232 = 232;

	public static final int EVENT_CODE_233 = 233;

	public static final int EVENT_CODE_234 = 234;

	public static final int EVENT_CODE_235 = 235;

	public static final int EVENT_CODE_236 = 236;

	public static final int EVENT_CODE_237 = 237;

	public static final int EVENT_CODE_238 = 238;

	public static final int EVENT_CODE_239 = 239;

	public static final int EVENT_CODE_240 = 240;

	public static final int EVENT_CODE_241 = 241;

	public static final int EVENT_CODE_242 = 242;

	public static final int EVENT_CODE_243 = 243;

	public static final int EVENT_CODE_244 = 244;

	public static final int EVENT_CODE_245 = 245;

	public static final int EVENT_CODE_246 = 246;

	public static final int EVENT_CODE_247 = 247;

	public static final int EVENT_CODE_248 = 248;

	/**
	 * The _ALT codes 272 through 281 repeat the values of EVENT_CODE_272 to EVENT_CODE_281, which
	 * are declared further down. Either name of a pair yields the same int.
	 */
	public static final int EVENT_CODE_272_ALT = 272;

	public static final int EVENT_CODE_273_ALT = 273;

	public static final int EVENT_CODE_274_ALT = 274;

	public static final int EVENT_CODE_275_ALT = 275;

	public static final int EVENT_CODE_276_ALT = 276;

	public static final int EVENT_CODE_277_ALT = 277;

	public static final int EVENT_CODE_278_ALT = 278;

	public static final int EVENT_CODE_279_ALT = 279;

	public static final int EVENT_CODE_280_ALT = 280;

	public static final int EVENT_CODE_281_ALT = 281;

	public static final int EVENT_CODE_282 = 282;

	/**
	 * 323_ALT to 325_ALT share their values with EVENT_CODE_323 to EVENT_CODE_325, which are
	 * declared later in the int block.
	 */
	public static final int EVENT_CODE_323_ALT = 323;

	public static final int EVENT_CODE_324_ALT = 324;

	public static final int EVENT_CODE_325_ALT = 325;

	/**
	 * 336, 337 and 368 appear before 326 to 345. Each constant stands alone, so declaration order
	 * here has no effect on any value.
	 */
	public static final int EVENT_CODE_336 = 336;

	public static final int EVENT_CODE_337 = 337;

	public static final int EVENT_CODE_326 = 326;

	public static final int EVENT_CODE_327 = 327;

	public static final int EVENT_CODE_328 = 328;

	public static final int EVENT_CODE_329 = 329;

	public static final int EVENT_CODE_368 = 368;

	public static final int EVENT_CODE_338 = 338;

	public static final int EVENT_CODE_339 = 339;

	public static final int EVENT_CODE_340 = 340;

	public static final int EVENT_CODE_341 = 341;

	public static final int EVENT_CODE_342 = 342;

	public static final int EVENT_CODE_343 = 343;

	public static final int EVENT_CODE_344 = 344;

	public static final int EVENT_CODE_345 = 345;

	public static final int EVENT_CODE_352 = 352;

	public static final int EVENT_CODE_353 = 353;

	public static final int EVENT_CODE_355 = 355;

	public static final int EVENT_CODE_356 = 356;

	public static final int EVENT_CODE_357 = 357;

	public static final int EVENT_CODE_354 = 354;

	public static final int EVENT_CODE_358 = 358;

	public static final int EVENT_CODE_359 = 359;

	public static final int EVENT_CODE_286 = 286;

	public static final int EVENT_CODE_287 = 287;

	/**
	 * 288_ALT and 289_ALT equal EVENT_CODE_288 and EVENT_CODE_289, which are declared near the end
	 * of the int block.
	 */
	public static final int EVENT_CODE_288_ALT = 288;

	public static final int EVENT_CODE_289_ALT = 289;

	public static final int EVENT_CODE_290 = 290;

	public static final int EVENT_CODE_291 = 291;

	public static final int EVENT_CODE_292 = 292;

	public static final int EVENT_CODE_293 = 293;

	public static final int EVENT_CODE_272 = 272;

	public static final int EVENT_CODE_273 = 273;

	public static final int EVENT_CODE_274 = 274;

	public static final int EVENT_CODE_2661 = 2661;

	public static final int EVENT_CODE_275 = 275;

	public static final int EVENT_CODE_2671 = 2671;

	public static final int EVENT_CODE_276 = 276;

	public static final int EVENT_CODE_277 = 277;

	public static final int EVENT_CODE_278 = 278;

	public static final int EVENT_CODE_279 = 279;

	public static final int EVENT_CODE_280 = 280;

	public static final int EVENT_CODE_281 = 281;

	public static final int EVENT_CODE_283 = 283;

	public static final int EVENT_CODE_284 = 284;

	public static final int EVENT_CODE_285 = 285;

	public static final int EVENT_CODE_294 = 294;

	public static final int EVENT_CODE_295 = 295;

	public static final int EVENT_CODE_296 = 296;

	public static final int EVENT_CODE_297 = 297;

	public static final int EVENT_CODE_300 = 300;

	public static final int EVENT_CODE_301 = 301;

	public static final int EVENT_CODE_304 = 304;
	public static final int EVENT_CODE_305 = 305;
	public static final int EVENT_CODE_306 = 306;
	public static final int EVENT_CODE_307 = 307;
	public static final int EVENT_CODE_308 = 308;
	public static final int EVENT_CODE_309 = 309;
	public static final int EVENT_CODE_310 = 310;
	public static final int EVENT_CODE_311 = 311;
	public static final int EVENT_CODE_312 = 312;
	/**
	 * 305_ALT to 313_ALT duplicate the values 305 to 313. EVENT_CODE_305 to 312 appear just above,
	 * and EVENT_CODE_313 appears further down, so every one of these names has an equal-valued
	 * partner.
	 */
	public static final int EVENT_CODE_305_ALT = 305;
	public static final int EVENT_CODE_306_ALT = 306;
	public static final int EVENT_CODE_307_ALT = 307;
	public static final int EVENT_CODE_308_ALT = 308;
	public static final int EVENT_CODE_309_ALT = 309;
	public static final int EVENT_CODE_310_ALT = 310;
	public static final int EVENT_CODE_311_ALT = 311;

	public static final int EVENT_CODE_312_ALT = 312;

	public static final int EVENT_CODE_313_ALT = 313;

	public static final int EVENT_CODE_314 = 314;

	public static final int EVENT_CODE_315 = 315;

	public static final int EVENT_CODE_316 = 316;
	public static final int EVENT_CODE_317 = 317;
	public static final int EVENT_CODE_318 = 318;
	public static final int EVENT_CODE_319 = 319;
	public static final int EVENT_CODE_320 = 320;
	public static final int EVENT_CODE_321 = 321;
	public static final int EVENT_CODE_322 = 322;
	public static final int EVENT_CODE_323 = 323;
	public static final int EVENT_CODE_324 = 324;
	public static final int EVENT_CODE_325 = 325;

	public static final int EVENT_CODE_361 = 361;

	public static final int EVENT_CODE_360 = 360;

	public static final int EVENT_CODE_5761 = 5761;
	public static final int EVENT_CODE_5777 = 5777;

	public static final int EVENT_CODE_288 = 288;

	public static final int EVENT_CODE_289 = 289;

	/**
	 * Compare result strings with equals rather than ==, since a string built at run time (for
	 * example, read from a response) is not the same object as this interned literal.
	 */
	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String RESULT_OVERTIME = "OVERTIME";
	/**
	 * 支付宝支付
	 */
	public static final String PAY_CHANNEL_ALIPAY = "alipay";
	/**
	 * 未支付
	 */
	public static final String PAY_STATUS_NOT_PAY = "NOT_PAY";

	/**
	 * Same value as EVENT_CODE_185, declared earlier.
	 */
	public static final int EVENT_CODE_185_ALT = 185;
	public static final int EVENT_CODE_4497 = 4497;

	public static final int EVENT_CODE_302 = 302;
	public static final int EVENT_CODE_303 = 303;

	public static final int EVENT_CODE_4481 = 4481;

	/**
	 * Lower-case, like PAY_CHANNEL_ALIPAY. String comparison with equals is case-sensitive, so
	 * "Weixin" would not match.
	 */
	public static final String PAY_CHANNEL_WEIXIN = "weixin";
	
	/**
	 * A charset name that standard Java APIs such as String.getBytes(String) and URLEncoder.encode
	 * accept.
	 */
	public static final String CHARSET_UTF8="UTF-8";
	
	public static final String CHANNEL_CTH="CTH_CHANNEL";
	
	/**
	 * SimpleDateFormat-style pattern that uses only hyphens as separators, so the formatted text
	 * contains no spaces or colons. MM is the month, mm the minute, and HH the 24-hour hour.
	 */
	public static final String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS="yyyy-MM-dd-HH-mm-ss";
	
	/**
	 * These two action strings differ only in their last segment. Intent action matching is exact
	 * string equality, so a receiver must register the full string.
	 */
	public static final String ACTION_CUOTIBEN_TAGS_CHANGED="com.yangment.cuotiben.tagschanged";
	public static final String ACTION_CUOTIBEN_STUDY_PLAN_CHANGED="com.yangment.cuotiben.studyplanchanged";
	
	/**
	 * 304_ALT equals EVENT_CODE_304, and 320_ALT to 322_ALT equal EVENT_CODE_320 to 322.
	 * EVENT_CODE_313 here is the partner of 313_ALT above.
	 */
	public static final int EVENT_CODE_304_ALT = 304;
	public static final int EVENT_CODE_313 = 313;
	public static final int EVENT_CODE_320_ALT = 320;
	public static final int EVENT_CODE_321_ALT = 321;
	public static final int EVENT_CODE_322_ALT = 322;
	/**
	 * Unlike the constants above, this field and SUBJECT_TYPE_SUBJECTIVE_TOPIC are not final. Any
	 * code can reassign them at run time, and callers read whatever value is current rather than
	 * an inlined copy.
	 */
	public static String SUBJECT_TYPE_SINGLE_OPTION="singleOption";
	//主观题
	public static String SUBJECT_TYPE_SUBJECTIVE_TOPIC="subjectiveTopic";
	
	/**
	 * 软件本地文件存储根目录
	 */
	public static String PATH_ROOT_DIR = FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator;

	/**
	 * Every path field is computed once, during class initialization. Each is
	 * FileUtils.getStorageDir() plus "CuoTiHui" plus a subfolder, and ends with File.separator so
	 * a file name can be appended directly. With storage dir S and separator "/", this field is S
	 * + "/CuoTiHui/temp/". Concatenation alone creates no folder on disk. If getStorageDir()
	 * throws, the first access to any non-constant field here fails with
	 * ExceptionInInitializerError, while inlined int constants are unaffected.
	 */
	public static String PATH_TEMP_DIR = FileUtils.getStorageDir()+File.separator+"CuoTiHui"+File.separator + "temp" + File.separator;
	public static String PATH_EXAM_DIR = FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "exam"+ File.separator;

	/**
	 * The topic and secret caches sit two levels deep, as <root>/TopicInfo/cache/ and
	 * <root>/SecretInfo/cache/.
	 */
	public static String PATH_TOPIC_INFO_CACHE_DIR = FileUtils.getStorageDir()+ File.separator + "CuoTiHui" + File.separator + "TopicInfo" + File.separator + "cache" + File.separator;
	public static String PATH_SECRET_INFO_CACHE_DIR = FileUtils.getStorageDir()+ File.separator + "CuoTiHui" + File.separator + "SecretInfo" + File.separator + "cache" + File.separator;
	/**
	 * 软件Crash日志存储
	 */
	public final static String PATH_CRASH_DIR = FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "Crash" + File.separator;

	/**
	 * 文件打印
	 */
	public static String PATH_PRINT_FILES_DIR = FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "PrintFiles" + File.separator;
	/**
	 * The folder name is spelled "PringBox", distinct from "PrintFiles" above. Changing the
	 * spelling would point the app at a different folder from the one that already holds its
	 * files.
	 */
	public static String PATH_PRINT_BOX_DIR = FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "PringBox" + File.separator;
	public static String PATH_SHARE_FILES_DIR=FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "ShareFiles"+ File.separator;
	public static String PATH_VIDEOS_DIR=FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "Videos"+ File.separator;
	public static String PATH_LOCAL_PICTURE_DIR=FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "LocalPicture"+ File.separator;
	public static String PATH_APK_DIR=FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "apk"+ File.separator;
	public static String PATH_WORK_SHEET_DIR=FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "workSheet"+ File.separator;
	public static String PATH_IM_DIR=FileUtils.getStorageDir() + File.separator + "CuoTiHui" + File.separator + "IM"+ File.separator;
	// other names of the folders above: photos being taken/cropped live in the root folder, images and voices of
	// saved topics in the topic cache, a topic being made in the temp folder until it is saved
	public static String IMAGE_DIR = PATH_ROOT_DIR;
	/**
	 * These aliases copy each string value at initialization, so they rely on the PATH_ fields
	 * being declared above them. Static initializers run in textual order, and an alias moved
	 * above its source would be null. Reassigning a PATH_ field later does not update its aliases.
	 */
	public static String PHOTO_TEMP_PATH = PATH_ROOT_DIR;
	public static String TEMP_PHOTO_DIR = PATH_ROOT_DIR;
	public static String FILE_CACHE_PATH = PATH_TEMP_DIR;
	public static String VOICE_DIR = PATH_TEMP_DIR;
	public static String FILE_SAVE_PATH = PATH_TOPIC_INFO_CACHE_DIR;
	public static String IMAGE_CACHE_DIR = PATH_TOPIC_INFO_CACHE_DIR;
	public static String VOICE_CACHE_DIR = PATH_TOPIC_INFO_CACHE_DIR;
	public static String SECRET_CACHE_DIR = PATH_SECRET_INFO_CACHE_DIR;
	public static String SECRET_CACHE_PATH = PATH_SECRET_INFO_CACHE_DIR;
	
	/**
	 * Role names are lower-case strings, with underscores in the two-word roles. They match only
	 * exact, case-sensitive comparisons.
	 */
	public static final String ROLE_STUDENT="student";
	public static final String ROLE_TEACHER="teacher";
	public static final String ROLE_HEAD_MASTER="head_master";
	public static final String ROLE_EDU_ADMIN = "edu_admin";

	/**
	 * Ordinals follow declaration order (Week 0, Month 1, Year 2), so inserting a value shifts the
	 * ordinal of every value after it. This matters wherever ordinal() or a values() index is
	 * stored.
	 */
	public enum AnalysisMode{Week,Month,Year};
	/**
	 * The same ordinal rule applies to these five menu modes.
	 */
	public enum AnalysisMenuMode{TOPIC,SELFEXAM,INVATEEXAM,EXAMRESULT,TOPICMASTER};
	
	/**
	 * Codes 101 to 114, 120 to 122, 258, 261 to 265 and 786 fill gaps left by the earlier blocks.
	 * None of them collides with another int constant in this class.
	 */
	public static final int EVENT_CODE_101=101;
	public static final int EVENT_CODE_102=102;
	public static final int EVENT_CODE_103=103;
	public static final int EVENT_CODE_104=104;
	public static final int EVENT_CODE_105=105;
	public static final int EVENT_CODE_106=106;
	public static final int EVENT_CODE_107=107;
	public static final int EVENT_CODE_108=108;
	public static final int EVENT_CODE_109=109;
	public static final int EVENT_CODE_110=110;
	public static final int EVENT_CODE_111=111;
	public static final int EVENT_CODE_112=112;
	public static final int EVENT_CODE_113=113;
	public static final int EVENT_CODE_114=114;
	public static final int EVENT_CODE_120=120;
	public static final int EVENT_CODE_121=121;
	public static final int EVENT_CODE_122=122;
	public static final int EVENT_CODE_258=258;
	public static final int EVENT_CODE_261=261;
	public static final int EVENT_CODE_262=262;
	public static final int EVENT_CODE_263=263;
	public static final int EVENT_CODE_264=264;
	public static final int EVENT_CODE_265=265;
	public static final int EVENT_CODE_786=786;
	/**
	 * String-valued event names in lower snake case. Unlike the int codes, every value in this
	 * group is distinct.
	 */
	public static final String EVENT_JOIN_OR_UNBIND_SCHOOL = "join_or_unBind_school";
	public static final String EVENT_CREATE_TOPIC_SUCCESS = "create_topic_success";
	public static final String EVENT_DELETE_TOPIC_SUCCESS = "delete_topic_success";
	public static final String EVENT_ADD_PUBLIC_CLASS = "add_public_class";
	public static final String EVENT_DEL_MICRO_COURSE_SUCCESS = "del_micro_course_success";
	public static final String EVENT_REFRESH_ANSWER_DATA = "refresh_answer_data";
	public static final String EVENT_REFRESH_HW_LIST = "refresh_hw_list";
}
