/*
 * Stand-in for the real gateway's functions for the maintenance build (the app of the technicians
 * who install and repair the trackers): the device gate, the companies a device serves, its job
 * sheet, trouble tickets and vehicle photos. The device is the szAndroidID parameter, matched
 * against the maintainDevice elements ignoring case; an unlisted device gets no records, "-1" or
 * false. Photos are kept as photo elements named "<VehicleID>_<slot>". Each public static String
 * method is the SOAP function of the same name (see Gateway).
 */
package stub.gateway;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;

public final class MaintainCalls {
    private MaintainCalls() {
    }

    /** The device's app level (maintainAppLevel), "-1" for a device not listed. */
    public static String Authenticate_Maintain(Call c) {
        Element d = device(c);
        return Xml.el("Authenticate_MaintainResult", d == null ? -1 : Data.num(d, "level", 1));
    }

    /** One record per user of each company the device serves. */
    public static String GetCompanyList_Maintain(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element company : companies(c)) {
            for (Element u : Data.list(company, "user")) {
                records.append(Xml.rec("GtCoUsr", "CoID", Data.attr(company, "id"), "Usr", Data.attr(u, "id")));
            }
        }
        return Xml.result(c, records);
    }

    /** The jobs given to the device (iJobID 0: all, else that one). */
    public static String GetJobHeader(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element j : jobs(c)) {
            if (c.num("iJobID") == 0 || c.num("iJobID") == Data.num(j, "id", 0)) {
                records.append(Xml.rec("GtJobHeader", "JobID", Data.attr(j, "id"),
                        "CoID", Data.attr(Data.company(j), "id"), "JobLoc", Data.attr(j, "loc"),
                        "ContactPerson", Data.attr(j, "contact"), "ContactNumber", Data.attr(j, "tel"),
                        "ContactPerson2", Data.attr(j, "contact2"), "ContactNumber2", Data.attr(j, "tel2"),
                        "ContactPerson3", Data.attr(j, "contact3"), "ContactNumber3", Data.attr(j, "tel3"),
                        "JobStartDate", Data.attr(j, "date") + "T00:00:00", "JobStartTime", Data.attr(j, "time"),
                        "PlanJobEndDate", Data.attr(j, "planEnd") + "T00:00:00", "Status", Data.attr(j, "status"),
                        "IsChargeable", Data.attr(j, "chargeable"), "UpdateDT", Data.attr(j, "updated"),
                        "LAT", Data.attr(j, "lat"), "LON", Data.attr(j, "lng")));
            }
        }
        return Xml.result(c, records);
    }

    /** The vehicles of job iJobID, if the job is the device's. */
    public static String GetJobDetail(Call c) {
        StringBuilder records = new StringBuilder();
        Element j = job(c);
        for (Element jv : j == null ? new ArrayList<Element>() : Data.list(j, "jobVehicle")) {
            Element v = Data.find(Data.company(j), "vehicle", Data.attr(jv, "vehicle"));
            records.append(Xml.rec("GtJobDetail", "JobID", Data.attr(j, "id"), "DevID", Data.attr(v, "devId"),
                    "VeLicNo1", Data.attr(v, "lic1"), "JobType", Data.attr(jv, "type"),
                    "JobContent", Data.attr(jv, "content"), "JobRemark", Data.attr(jv, "remark"),
                    "WorkRemark", Data.attr(jv, "workRemark"), "Status", Data.attr(jv, "status"),
                    "UpdateDT", Data.attr(jv, "updated")));
        }
        return Xml.result(c, records);
    }

    /** The worker's remark (szRemark) and status (iStatus) for the vehicle with device szDevID in job iJobID. */
    public static String SetJobDetail(Call c) {
        Element j = job(c);
        boolean done = false;
        for (Element jv : j == null ? new ArrayList<Element>() : Data.list(j, "jobVehicle")) {
            Element v = Data.find(Data.company(j), "vehicle", Data.attr(jv, "vehicle"));
            if (Data.attr(v, "devId").equals(c.param("szDevID"))) {
                jv.setAttribute("workRemark", c.param("szRemark"));
                jv.setAttribute("status", c.param("iStatus"));
                jv.setAttribute("updated", Xml.time(System.currentTimeMillis()));
                done = true;
            }
        }
        return Xml.el("SetJobDetailResult", done);
    }

    /** Trouble tickets of the companies the device serves. */
    public static String GetTroubleTicket(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element company : companies(c)) {
            for (Element t : Data.list(company, "troubleTicket")) {
                records.append(Xml.rec("GtTroubleTicket", "ID", Data.attr(t, "id"),
                        "ReportDateTime", Data.attr(t, "reported"), "CreatedBy", Data.attr(t, "createdBy"),
                        "DeviceID", Data.attr(t, "devId"), "LicenseNo", Data.attr(t, "lic"),
                        "CompanyID", Data.attr(company, "id"), "FailureType", Data.attr(t, "type"),
                        "ReportFailure", Data.attr(t, "report"), "ExpectFailure", Data.attr(t, "expect"),
                        "Remark", Data.attr(t, "remark"), "Status", Data.attr(t, "status"),
                        "ResolveDateTime", Data.attr(t, "resolved").isEmpty() ? Xml.NO_TIME : Data.attr(t, "resolved"),
                        "HandledBy", Data.attr(t, "handledBy")));
            }
        }
        return Xml.result(c, records);
    }

    /** The preset failure texts of szType (ReportFailure or ExpectFailure). */
    public static String GetTroubleTicketSelections(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element s : device(c) == null ? new ArrayList<Element>() : Data.list(Data.root(), "troubleSelection")) {
            if (Data.attr(s, "type").equals(c.param("szType"))) {
                records.append(Xml.rec("GtTroubleTicketSelections", "Type", Data.attr(s, "type"),
                        "Content", Data.attr(s, "content")));
            }
        }
        return Xml.result(c, records);
    }

    /**
     * Vehicles of the companies the device serves whose licence contains szLicenseNo (case
     * ignored), filtered by szCompanyID and szDeviceID when given and by iStatus.
     */
    public static String GetVehicleSearch(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element company : companies(c)) {
            if (!c.param("szCompanyID").isEmpty() && !Data.attr(company, "id").equalsIgnoreCase(c.param("szCompanyID"))) {
                continue;
            }
            for (Element v : Data.list(company, "vehicle")) {
                String status = Data.attr(v, "status").isEmpty() ? "0" : Data.attr(v, "status");
                if (Data.attr(v, "lic1").toUpperCase().contains(c.param("szLicenseNo").toUpperCase())
                        && (c.param("szDeviceID").isEmpty() || Data.attr(v, "devId").equals(c.param("szDeviceID")))
                        && status.equals(c.param("iStatus"))) {
                    records.append(Xml.rec("GtVehicleSearch", "CompanyID", Data.attr(company, "id"),
                            "LicenseNo", Data.attr(v, "lic1"), "DeviceID", Data.attr(v, "devId")));
                }
            }
        }
        return Xml.result(c, records);
    }

    /** A new ticket in company szCompanyID (one the device serves) → its ID, "-1" if refused. */
    public static String CreateTroubleTicket(Call c) {
        Element company = null;
        for (Element each : companies(c)) {
            if (Data.attr(each, "id").equalsIgnoreCase(c.param("szCompanyID"))) {
                company = each;
            }
        }
        Element t = null;
        if (company != null) {
            long id = 0;
            for (Element each : Data.list(Data.root(), "company")) {
                for (Element other : Data.list(each, "troubleTicket")) {
                    id = Math.max(id, Data.num(other, "id", 0));
                }
            }
            t = company.getOwnerDocument().createElement("troubleTicket");
            t.setAttribute("id", String.valueOf(id + 1));
            t.setAttribute("createdBy", c.param("szAndroidID"));
            company.appendChild(t);
            write(t, c);
        }
        return Xml.el("CreateTroubleTicketResult", t == null ? "-1" : Data.attr(t, "id"));
    }

    /** Rewrites ticket iID (of a company the device serves) → its ID, "-1" if not found. */
    public static String UpdateTroubleTicket(Call c) {
        Element t = null;
        for (Element company : companies(c)) {
            t = t != null ? t : Data.find(company, "troubleTicket", c.param("iID"));
        }
        if (t != null) {
            write(t, c);
        }
        return Xml.el("UpdateTroubleTicketResult", t == null ? "-1" : Data.attr(t, "id"));
    }

    /** Stores the photo (Base64 JPEG, line breaks allowed) under fileName "<VehicleID>_<slot>". */
    public static String UploadFile(Call c) {
        byte[] image = Base64.getMimeDecoder().decode(c.param("myBase64String"));
        Element p = Data.find(Data.root(), "photo", c.param("fileName"));
        if (p == null) {
            p = Data.root().getOwnerDocument().createElement("photo");
            p.setAttribute("id", c.param("fileName"));
            Data.root().appendChild(p);
        }
        p.setAttribute("image", Base64.getEncoder().encodeToString(image));
        return Xml.el("UploadFileResult", true);
    }

    /** Photo iPhoto of vehicle nVeID, its sides divided by Scale, as Base64 JPEG; "0" for none. */
    public static String GetVehicleThumbnailImage(Call c) throws IOException {
        Element p = Data.find(Data.root(), "photo", c.param("nVeID") + "_" + c.param("iPhoto"));
        if (p == null) {
            return Xml.el("GetVehicleThumbnailImageResult", "0");
        }
        byte[] image = Base64.getDecoder().decode(Data.attr(p, "image"));
        BufferedImage full = ImageIO.read(new ByteArrayInputStream(image));
        long scale = Math.max(1, c.num("Scale"));
        if (full != null && scale > 1) {
            int w = (int) Math.max(1, full.getWidth() / scale);
            int h = (int) Math.max(1, full.getHeight() / scale);
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            small.createGraphics().drawImage(full, 0, 0, w, h, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            image = out.toByteArray();
        }
        return Xml.el("GetVehicleThumbnailImageResult", Base64.getEncoder().encodeToString(image));
    }

    private static void write(Element t, Call c) {
        t.setAttribute("reported", c.param("dtReportDateTime").replace(' ', 'T'));
        t.setAttribute("lic", c.param("szLicenseNo"));
        t.setAttribute("devId", c.param("szDeviceID"));
        t.setAttribute("type", c.param("szFailureType"));
        t.setAttribute("report", c.param("szReportFailure"));
        t.setAttribute("expect", c.param("szExpectFailure"));
        t.setAttribute("remark", c.param("szRemark"));
        t.setAttribute("status", c.param("iStatus"));
        t.setAttribute("resolved", c.param("dtResolveDateTime").replace(' ', 'T'));
    }

    /** The maintainDevice of szAndroidID, or null. */
    private static Element device(Call c) {
        return Data.find(Data.root(), "maintainDevice", c.param("szAndroidID"));
    }

    /** The companies the device serves (its companies attribute). */
    private static List<Element> companies(Call c) {
        List<Element> result = new ArrayList<>();
        Element d = device(c);
        for (String id : d == null ? new String[0] : Data.items(d, "companies")) {
            Element company = Data.find(Data.root(), "company", id);
            if (company != null) {
                result.add(company);
            }
        }
        return result;
    }

    /** The jobs of the served companies given to the device (worker attribute). */
    private static List<Element> jobs(Call c) {
        List<Element> result = new ArrayList<>();
        for (Element company : companies(c)) {
            for (Element j : Data.list(company, "job")) {
                if (Data.attr(j, "worker").equalsIgnoreCase(c.param("szAndroidID"))) {
                    result.add(j);
                }
            }
        }
        return result;
    }

    /** The device's job iJobID, or null. */
    private static Element job(Call c) {
        for (Element j : jobs(c)) {
            if (Data.attr(j, "id").equals(c.param("iJobID").trim())) {
                return j;
            }
        }
        return null;
    }
}
