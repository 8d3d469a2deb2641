package hk.com.valvator.gpshongkong.Component;

/**
 * One recording found by the DVR file search. It keeps the raw record the SDK returned, which
 * playback takes back unchanged, and the fields parsed from it. Times are seconds of the day.
 */
public class RecordFile {

    private byte[] orginalFile;
    private int orginalLen;
    private String fileInfo;
    private String devIdno;
    private String name;
    private int year;
    private int month;
    private int day;
    private int beginTime;
    private int endTime;
    private int chn;
    private int fileLength;
    private int fileType;
    private int location;
    private int svrId;
    private boolean isPlaying;

    /**
     * Keeps the search buffer and the length of the record in it.
     */
    public void setOrginalFileInfo(byte[] file, int len) {
        orginalFile = file;
        orginalLen = len;
    }

    public byte[] getOrginalFile() {
        return orginalFile;
    }

    public int getOrginalLen() {
        return orginalLen;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setDevIdno(String devIdno) {
        this.devIdno = devIdno;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * Zero-based channel.
     */
    public int getChn() {
        return chn;
    }

    public void setChn(int chn) {
        this.chn = chn;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setSvrId(int svrId) {
        this.svrId = svrId;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Date and time span of the recording, "yyyy-MM-dd HH:mm:ss-HH:mm:ss". The first 10
     * characters are the date.
     */
    public String getFileTime() {
        return String.format("%04d-%02d-%02d %02d:%02d:%02d-%02d:%02d:%02d", year, month, day,
                beginTime / 3600, (beginTime % 3600) / 60, beginTime % 60,
                endTime / 3600, (endTime % 3600) / 60, endTime % 60);
    }
}
