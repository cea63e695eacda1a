/*
 * Formats and parses java.util.Date and java.sql.Timestamp values with SimpleDateFormat, building
 * a new formatter on every call so no formatter is shared between calls or threads. The
 * no-argument getters format the current moment from getNowTimestamp, while the Date-taking ones
 * format the value passed in. The default patterns reach the parsers and the convert...ToString
 * wrappers through getDatePattern and getDateTimePattern, and those wrappers all format through
 * getDateTime. Calendar helpers shift dates by days or years in the default time zone, and main
 * prints sample output.
 */
package com.valteren.whpe.qrcode.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final String TAG = "com.tychina.swp_framework.utils.DateUtils";
	/**
	 * Month first with dots, so one in the afternoon of the fifth of March reads "03.05.yyyy
	 * 13:00:00", with the year in four digits.
	 */
	private static final String TIMESTAP_FORMAT = "MM.dd.yyyy HH:mm:ss";
	private static final String DATA_FORMAT = "MM.dd.yyyy";
	private static final String DATA_FORMAT2 = "yyy-MM-dd";
	private static final String DATA_FORMAT_NORMAL = "yyyy-MM-dd";

	private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	private static final String YYYYMMDD = "yyyyMMdd";
	
	public static Timestamp getNowTimestamp() {
		
		return new Timestamp(new Date().getTime());
		
	}
	
	/**
	 * A null timestamp yields an empty string instead of a formatting call.
	 */
	public static String getCurrentDateForSAP(Timestamp theDate) {
		SimpleDateFormat dateformat = new SimpleDateFormat(DATA_FORMAT2);
		return theDate!=null?dateformat.format(theDate):""; 
	}

	public static String getddMMMYYYY()
	{
		// Locale.ENGLISH keeps the month abbreviation, such as "Mar", the same whatever the
		// default locale is.
		SimpleDateFormat dateformat =new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		return dateformat.format(getNowTimestamp());
	}
	
	public static String getMMM_dd_YYYY()
	{
		SimpleDateFormat dateformat =new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		return dateformat.format(getNowTimestamp());
	}
	
	public static String getMMM_dd_YYYYByDate(Date nowTimestamp)
	{
		SimpleDateFormat dateformat =new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		return dateformat.format(nowTimestamp);
	}

	public static String getddMMMYY(Date getDate)
	{
		SimpleDateFormat simpledateformat=new SimpleDateFormat("ddMMMyy", Locale.ENGLISH);
		return simpledateformat.format(getDate);
	}
	
	public static String getMMM_dd_YYYY(Date getDate)
	{
		SimpleDateFormat simpledateformat=new SimpleDateFormat("MMM-dd-yyyy", Locale.ENGLISH);
		return simpledateformat.format(getDate);
	}

	public static String getddMMYY(Date getDate)
	{
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		return simpleDateFormat.format(getDate);
	}

	public static String getYYYYMMddHHmmss(){
		SimpleDateFormat dateformat =new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
		return dateformat.format(getNowTimestamp());
	}

	/**
	 * Four S letters pad the milliseconds to four digits, so 7 ms prints as "0007" and the whole
	 * string is 18 characters long.
	 */
	public static String getYYYYMMddHHmmssSSSS(Date mCreated){
		SimpleDateFormat dateformat =new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.ENGLISH);
		return dateformat.format(mCreated);
	}

	public static String getYYYYMMddHHmmssSSSS(){
		SimpleDateFormat dateformat =new SimpleDateFormat("yyyyMMddHHmmssSSSS", Locale.ENGLISH);
		return dateformat.format(getNowTimestamp());
	}

	public static String getYYYYMMddHHmmssSSSSDate(){
		SimpleDateFormat dateformat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSS", Locale.ENGLISH);
		return dateformat.format(getNowTimestamp());
	}

	public static String getMMDDHHmm(){
		SimpleDateFormat dateformat =new SimpleDateFormat("MM-dd-HH:mm", Locale.ENGLISH);
		return dateformat.format(getNowTimestamp());
	}
	public static String getYYYYMMddHHmmssDate(){
		SimpleDateFormat dateformat =new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ENGLISH);
		return dateformat.format(getNowTimestamp());
	}
	public static String getddMMMYYAPM(Date theDate){
		// hh and a give a 12-hour clock with a marker, so 14:05 prints as "02:05PM".
		SimpleDateFormat dateformat =new SimpleDateFormat("dd/MM/yyyy hh:mma", Locale.ENGLISH);
		return dateformat.format(theDate);
		
	}
	public static String gethhmmAPM(Date theDate) {
		SimpleDateFormat dateformat =new SimpleDateFormat("hh:mma", Locale.ENGLISH);
		return dateformat.format(theDate);
	}
	public static String getHHmm(Date theDate) {
		SimpleDateFormat dateformat =new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		return dateformat.format(theDate);
	}
	public static String getddMMYYYYByDate(Date nowTimestamp)
	{
		SimpleDateFormat dateformat =new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		return dateformat.format(nowTimestamp);
	}
	
	/**
	 * Keeps the current time of day. Calendar carries across month boundaries, so the first of
	 * March becomes the last day of February.
	 */
	public static Timestamp getDateBeforeCurrentDate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, -1);
		
		return new Timestamp(calendar.getTime().getTime());
	}

	/**
	 * Parses dateStr with the same pattern it formats with, so the result is the input in
	 * normalized form. Because parsing is lenient, "02.30.yyyy" in a non-leap year comes back as
	 * "03.02.yyyy". On a parse failure the stack trace is printed and null is returned.
	 */
	public static String conventString2DateString(String format ,String dateStr){
		SimpleDateFormat dateformat =new SimpleDateFormat(format);
		String convertedDateString = null;
		try {
			convertedDateString = dateformat.format(convertStringToDate(format,dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertedDateString;
	}
	
	/**
	 * A null input returns null without parsing. Otherwise surrounding spaces are trimmed and the
	 * text is parsed with DATA_FORMAT. A failure is thrown again as a new ParseException with the
	 * same message and error offset.
	 */
	public static Date convertStringToDate(String strDate)
			throws ParseException {
		Date aDate = null;
		try {
			if (strDate != null) {
				aDate = convertStringToDate(getDatePattern(), strDate.trim());
			}
		} catch (ParseException pe) {
			pe.printStackTrace();
			throw new ParseException(pe.getMessage(), pe.getErrorOffset());
		}
		return aDate;
	}

	public static Date convertStringToDate(String aMask, String strDate)
			throws ParseException {
		SimpleDateFormat df = null;
		Date date = null;
		df = new SimpleDateFormat(aMask);

		date = df.parse(strDate);

		return date;
	}

	/**
	 * Turning lenient mode off makes out-of-range fields such as day 30 of February throw
	 * ParseException instead of rolling over.
	 */
	public static Date convertStringToDateWithLenient(String aMask,
			String strDate) throws ParseException {
		SimpleDateFormat df = null;
		Date date = null;
		df = new SimpleDateFormat(aMask);

		df.setLenient(false);
		date = df.parse(strDate);

		return (date);
	}

	/**
	 * The declared return type is Date, but the value comes from the Timestamp overload, so it is
	 * a Timestamp at runtime.
	 */
	public static Date convertStringToTimestamp(String strDate)
			throws ParseException {
		try {
			return convertStringToTimestamp(getDateTimePattern(), strDate);
		} catch (ParseException pe) {
			pe.printStackTrace();
			throw new ParseException(pe.getMessage(), pe.getErrorOffset());
		}
	}

	public static Timestamp convertStringToTimestamp(String aMask,
			String strDate) throws ParseException {
		SimpleDateFormat df = null;
		Date date = null;
		df = new SimpleDateFormat(aMask);

		try {
			date = df.parse(strDate);
			return new Timestamp(date.getTime());
		} catch (ParseException pe) {

			throw new ParseException(pe.getMessage(), pe.getErrorOffset());
		}
	}

	public static String getDatePattern() {
		return DATA_FORMAT;
	}

	public static String getDateTimePattern() {
		return TIMESTAP_FORMAT;
	}

	public static String convertDateToString(Date date) {
		return getDateTime(DateUtils.getDatePattern(), date);
	}

	public static String convertDateToStringBYNormalFormat(Date date) {
		return getDateTime(DateUtils.DATA_FORMAT_NORMAL, date);
	}

	public static String convertTimestampToString(Date date) {
		return getDateTime(DateUtils.getDateTimePattern(), date);
	}

	/**
	 * A null date gives an empty string, which the wrappers below rely on.
	 */
	public static String getDateTime(String aMask, Date aDate) {
		SimpleDateFormat df = null;
		String returnValue = "";

		if (aDate != null) {
			df = new SimpleDateFormat(aMask);
			
			returnValue = df.format(aDate);
		}

		return returnValue;
	}

	public static Timestamp getCurrentDate() {
		long currentTimestampLong = 0;
		Timestamp timestamp = null;

		currentTimestampLong = System.currentTimeMillis();
		timestamp = new Timestamp(currentTimestampLong);

		return timestamp;
	}

	public static Date addDay(Date date, int day) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}
	/**
	 * Calendar.add clamps the day, so the 29th of February plus one year becomes the 28th of
	 * February.
	 */
	public static Date addYear(Date date, int year) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.YEAR, year);
		return c.getTime();
	}
	public static String getTopupDateTimeString(Date date) {
		String strDate = "";
		if(date != null){
			strDate = getDateTime("HH:mm dd/MM/yyyy", date); 
		}
		return strDate;
	}
	public static String getAddDateTimeString(Date date) {
		
		String strDate = "";
		if(date != null){
			// Moves the caller's Date forward in place by 600*1000 + 1200 = 601,200 ms, which is
			// 10 minutes and 1.2 seconds, so the change is visible to the caller afterwards.
			date.setTime(date.getTime() + 600*1000 + 1200);
			strDate = getDateTime("HH:mm:ss", date); 
		}
		return strDate;
	}
	public static void main(String[] args) {
		
		Timestamp timestamp = getCurrentDate();
		System.out.println(timestamp);
		System.out.println(getHHmm(timestamp));
		System.out.println("---------" + getTopupDateTimeString(timestamp));

		// This call shifts timestamp, so the convertDateToString line below prints the value that
		// is 10 minutes and 1.2 seconds later.
		System.out.println("=========" + getAddDateTimeString(timestamp));

		System.out.println(DateUtils.convertDateToString(timestamp));
		
		
		
		System.out.println(DateUtils.getddMMMYYYY());
		
		System.out.println(DateUtils.getddMMMYY(new Date()));
		
		Date nowDate = new Date();
		System.out.println(DateUtils.getddMMMYY(nowDate));
		
		Date nowDate10 = DateUtils.addYear(nowDate, 10);
		System.out.println(DateUtils.getddMMMYY(nowDate10));
	}

}
