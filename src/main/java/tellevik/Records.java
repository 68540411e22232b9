/*
 * Holds the shared recording, ring, voice and discovery state as plain fields with getters and
 * setters. Both ring streams are created with the object. Point construction sets the discovery
 * flag whenever an item has no address. Most fields can be replaced wholesale through their
 * setters. Only setRealTalk is synchronized.
 */
package tellevik;

import tellevik.stream.RingInputStream;

import java.io.File;
import java.io.FileOutputStream;

public class Records {

    /**
     * The fixed RTP header length of 12 bytes; it has a getter but no setter.
     */
    private int rtpHdrLen = 12;
    private char defaultPCMAudioFormat = 'P';
    private int currentRecords = 0;
    private boolean discoverGlobalFlag = false;
    /**
     * Starts at -1, the value the lookups in Parameters use for "no index".
     */
    private int recordCurrentPoint = -1;
    /**
     * 10000-byte buffer that getRecordData hands out as the array itself, so callers share it
     * until setRecordData replaces it.
     */
    private byte[] recordData = new byte[10000];
    /**
     * The directory string and the File object are separate fields, and setting one does not
     * update the other.
     */
    private String recordDir = "./RECORDS/";
    private File recordDirName = new File("RECORDS");
    private File recordFile = null;
    private FileOutputStream recordFileData = null;
    private File[] recordFileList = null;
    private String recordFileName = "";
    private boolean recordFlag = false;
    /**
     * Both ring streams are built with the argument 100000 and change only through their setters.
     */
    private RingInputStream ringAnnouncement = new RingInputStream(100000);
    /**
     * Public as well as exposed through the getter and setter, so it can be written from outside
     * without going through setRingName.
     */
    public String ringName = "";
    private RingInputStream ringRecord = new RingInputStream(100000);
    private int voiceCurrentPoint = -1;
    private int voiceFlash = 0;
    private String wavFile = "";
    private boolean realTalk = false;

    public boolean isDiscoverGlobalFlag() {
        return discoverGlobalFlag;
    }

    public void setDiscoverGlobalFlag(boolean discoverGlobalFlag) {
        this.discoverGlobalFlag = discoverGlobalFlag;
    }

    public boolean isRecordFlag() {
        return recordFlag;
    }

    public void setRecordFlag(boolean recordFlag) {
        this.recordFlag = recordFlag;
    }

    public File getRecordFile() {
        return recordFile;
    }

    public void setRecordFile(File recordFile) {
        this.recordFile = recordFile;
    }

    public FileOutputStream getRecordFileData() {
        return recordFileData;
    }

    public void setRecordFileData(FileOutputStream recordFileData) {
        this.recordFileData = recordFileData;
    }

    public byte[] getRecordData() {
        return recordData;
    }

    public String getWAVFile() {
        return wavFile;
    }

    public void setWAVFile(String file) {
        wavFile = file;
    }

    public int getVoiceFlash() {
        return voiceFlash;
    }

    public void setVoiceFlash(int voiceFlash) {
        this.voiceFlash = voiceFlash;
    }

    public int getVoiceCurrentPoint() {
        return voiceCurrentPoint;
    }

    public void setVoiceCurrentPoint(int voicePoint) {
        this.voiceCurrentPoint = voicePoint;
    }

    public boolean isRealTalk() {
        return realTalk;
    }

    /**
     * Locks this Records instance while writing; isRealTalk reads without taking the lock.
     */
    public synchronized void setRealTalk(boolean realTalk) {
        this.realTalk = realTalk;
    }

    public RingInputStream getRingAnnouncement() {
        return ringAnnouncement;
    }

    public RingInputStream getRingRecord() {
        return ringRecord;
    }

    public int getRtpHdrLen() {
        return rtpHdrLen;
    }

    public void setCurrentRecords(int count) {
        currentRecords = count;
    }

    public int getCurrentRecords() {
        return currentRecords;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public void setRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public File getRecordDirName() {
        return recordDirName;
    }

    public void setRecordDirName(File recordDirName) {
        this.recordDirName = recordDirName;
    }

    public File[] getRecordFileList() {
        return recordFileList;
    }

    public void setRecordFileList(File[] recordFileList) {
        this.recordFileList = recordFileList;
    }

    public String getRecordFileName() {
        return recordFileName;
    }

    public void setRecordFileName(String recordFileName) {
        this.recordFileName = recordFileName;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public void setRecordData(byte[] recordData) {
        this.recordData = recordData;
    }

    public void setRingAnnouncement(RingInputStream ringAnnouncement) {
        this.ringAnnouncement = ringAnnouncement;
    }

    public void setRingRecord(RingInputStream ringRecord) {
        this.ringRecord = ringRecord;
    }

    public char getDefaultPCMAudioFormat() {
        return defaultPCMAudioFormat;
    }

    public void setDefaultPCMAudioFormat(char defaultPCMAudioFormat) {
        this.defaultPCMAudioFormat = defaultPCMAudioFormat;
    }

}
