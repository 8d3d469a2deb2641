/*
 * Stand-in for the real gateway's device command and allocation functions: text messages sent to
 * a vehicle's device (SocketSend), output commands with a delay (SetCommand / GetCommand) and which
 * company vehicles a user is allocated (Add/RemoveVehicleAllocationByLicenseNo). Each public static
 * String method is the SOAP function of the same name (see Gateway). What they write goes into the
 * data tree: deviceMessage and command elements under the vehicle, the user's "vehicles" list.
 */
package stub.gateway;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public final class CommandCalls {
    /** An output command as the devices take it: "$OUT{output}={0|1},{delay in seconds}". */
    private static final Pattern OUTPUT = Pattern.compile("\\$OUT(\\d)=([01]),(\\d+)");

    private CommandCalls() {
    }

    /** Keeps the message for the company vehicle nVehicleID; false when there is no such vehicle. */
    public static String SocketSend(Call c) {
        Element v = c.company == null ? null : Data.find(c.company, "vehicle", c.param("nVehicleID"));
        if (v != null) {
            Element m = v.getOwnerDocument().createElement("deviceMessage");
            m.setAttribute("command", c.param("szCommand"));
            m.setAttribute("ack", c.param("bAckRequired"));
            m.setAttribute("wait", c.param("nWaitForAck"));
            m.setAttribute("retries", c.param("nRetryAmt"));
            m.setAttribute("text", c.param("szMsg"));
            m.setAttribute("at", Xml.time(System.currentTimeMillis()));
            v.appendChild(m);
        }
        return Xml.el("SocketSendResult", v != null);
    }

    /** Keeps the command for the device DevID of the company; "1" when taken, "0" without such a device. */
    public static String SetCommand(Call c) {
        Element v = device(c, c.param("DevID"));
        if (v != null) {
            long now = System.currentTimeMillis();
            Matcher m = OUTPUT.matcher(c.param("Command"));
            Element cmd = v.getOwnerDocument().createElement("command");
            cmd.setAttribute("text", c.param("Command"));
            cmd.setAttribute("at", Xml.time(now));
            // the device switches the output when the delay has passed (see apply)
            cmd.setAttribute("due", m.matches() ? String.valueOf(now + Long.parseLong(m.group(3)) * 1000) : "");
            v.appendChild(cmd);
        }
        return Xml.el("SetCommandResult", v == null ? 0 : 1);
    }

    /** The last command of the device DevID, or of every company device when DevID is empty. */
    public static String GetCommand(Call c) {
        StringBuilder records = new StringBuilder();
        for (Element v : FleetCalls.vehicles(c)) {
            if (c.param("DevID").isEmpty() || Data.attr(v, "devId").equals(c.param("DevID"))) {
                apply(v);
                List<Element> cmds = Data.list(v, "command");
                Element last = cmds.isEmpty() ? null : cmds.get(cmds.size() - 1);
                records.append(Xml.rec("DevCommand", "DevID", Data.attr(v, "devId"),
                        "Command", last == null ? "" : Data.attr(last, "text"),
                        "Status", last == null ? "" : Data.attr(last, "done").isEmpty() ? "0" : "1",
                        "SvrDtTm", last == null ? Xml.NO_TIME : Data.attr(last, "at")));
            }
        }
        return Xml.result(c, records);
    }

    /**
     * Switches the vehicle's outputs for the commands whose delay has passed: output n is digit n of
     * its sensorIp (the state the positions report).
     */
    static void apply(Element vehicle) {
        for (Element cmd : Data.list(vehicle, "command")) {
            if (Data.attr(cmd, "done").isEmpty() && !Data.attr(cmd, "due").isEmpty()
                    && Long.parseLong(Data.attr(cmd, "due")) <= System.currentTimeMillis()) {
                Matcher m = OUTPUT.matcher(Data.attr(cmd, "text"));
                m.matches();
                StringBuilder state = new StringBuilder(Data.attr(vehicle, "sensorIp"));
                int output = Integer.parseInt(m.group(1));
                while (state.length() <= output) {
                    state.append('0');
                }
                state.setCharAt(output, m.group(2).charAt(0));
                vehicle.setAttribute("sensorIp", state.toString());
                cmd.setAttribute("done", Xml.time(System.currentTimeMillis()));
            }
        }
    }

    private static Element device(Call c, String devId) {
        for (Element v : FleetCalls.vehicles(c)) {
            if (Data.attr(v, "devId").equals(devId)) {
                return v;
            }
        }
        return null;
    }

    /** The company vehicles allocated to the session's user (its "vehicles" list; all when it has none). */
    static List<Element> allocated(Call c) {
        List<Element> result = new ArrayList<>();
        for (Element v : FleetCalls.vehicles(c)) {
            if (!c.user.hasAttribute("vehicles") || allocation(c.user).contains(Data.attr(v, "id"))) {
                result.add(v);
            }
        }
        return result;
    }

    /** szUserID of the session's company gets the company vehicle iVeID: "1", or "0" when either is unknown. */
    public static String AddVehicleAllocationByLicenseNo(Call c) {
        return Xml.el(c.function + "Result", allocate(c, true) ? 1 : 0);
    }

    /** szUserID of the session's company loses the vehicle iVeID: "1", or "0" when either is unknown. */
    public static String RemoveVehicleAllocationByLicenseNo(Call c) {
        return Xml.el(c.function + "Result", allocate(c, false) ? 1 : 0);
    }

    private static boolean allocate(Call c, boolean add) {
        Element user = c.company == null ? null : Data.find(c.company, "user", c.param("szUserID"));
        Element vehicle = c.company == null ? null : Data.find(c.company, "vehicle", c.param("iVeID"));
        if (user == null || vehicle == null) {
            return false;
        }
        List<String> ids = new ArrayList<>();
        for (Element v : FleetCalls.vehicles(c)) {
            String id = Data.attr(v, "id");
            boolean had = !user.hasAttribute("vehicles") || allocation(user).contains(id);
            if (v == vehicle ? add : had) {
                ids.add(id);
            }
        }
        user.setAttribute("vehicles", String.join(",", ids));
        return true;
    }

    private static List<String> allocation(Element user) {
        return Arrays.asList(Data.items(user, "vehicles"));
    }
}
