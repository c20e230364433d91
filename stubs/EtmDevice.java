/*
 * Stand-in for the Ethernet devices that jetm manages; it is no real device. It binds UDP port 36
 * on this machine's loopback, holds the devices given on its command line, answers EtmUdp's query
 * from that state, takes IP and mask from SetIP and SetMask and the password from SetPwd, printing
 * a line for each request.
 * Run (as root, port 36): java stubs/EtmDevice.java IP,MASK,MAC,ID ...
 * for instance: java stubs/EtmDevice.java 192.168.1.20,255.255.255.0,00-11-22-33-44-55,300
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EtmDevice {
    static class Device {
        byte[] ip, mask, mac = new byte[6];
        int id;
        String pwd = "";
    }

    public static void main(String[] args) throws Exception {
        List<Device> devices = new ArrayList<>();
        for (String arg : args) {
            String[] f = arg.split(",");
            Device d = new Device();
            d.ip = InetAddress.getByName(f[0]).getAddress();
            d.mask = InetAddress.getByName(f[1]).getAddress();
            String[] m = f[2].split("-");
            for (int i = 0; i < 6; i++) d.mac[i] = (byte) Integer.parseInt(m[i], 16);
            d.id = Integer.parseInt(f[3]);
            devices.add(d);
        }
        DatagramSocket skt = new DatagramSocket(36, InetAddress.getLoopbackAddress());
        System.out.println("listening on UDP port 36 with " + devices.size() + " devices");
        byte[] v = new byte[128];
        while (true) {
            DatagramPacket pkt = new DatagramPacket(v, v.length);
            skt.receive(pkt);
            if (pkt.getLength() < 20 || v[0] != 'C' || v[1] != '!' || v[2] != '0') continue;
            if (v[3] == '9') {
                for (Device d : devices) {
                    byte[] r = {'C', '!', '0', '9', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                (byte) (d.id >> 8), (byte) d.id};
                    System.arraycopy(d.ip, 0, r, 4, 4);
                    System.arraycopy(d.mask, 0, r, 8, 4);
                    System.arraycopy(d.mac, 0, r, 12, 6);
                    skt.send(new DatagramPacket(r, 20, pkt.getSocketAddress()));
                }
                System.out.println("query: answered " + devices.size() + " devices");
                continue;
            }
            // SetPwd carries the MAC at 6-11, SetIP and SetMask at 12-17.
            int at = v[3] == '?' ? 6 : 12;
            for (Device d : devices) {
                if (!Arrays.equals(d.mac, 0, 6, v, at, at + 6)) continue;
                String what;
                if (v[3] == ':' || v[3] == ';') {
                    // SetIP and SetMask each carry a whole record: the device takes IP and mask from it.
                    System.arraycopy(v, 4, d.ip, 0, 4);
                    System.arraycopy(v, 8, d.mask, 0, 4);
                    what = (v[3] == ':' ? "ip " : "mask ") + InetAddress.getByAddress(d.ip).getHostAddress()
                        + " " + InetAddress.getByAddress(d.mask).getHostAddress();
                } else if (v[3] == '?') {
                    d.pwd = new String(v, 14, v[13] & 0xFF);
                    what = "password " + d.pwd;
                } else break;
                System.out.println("device " + macText(d.mac) + ": " + what);
            }
        }
    }

    static String macText(byte[] mac) {
        return String.format("%02X-%02X-%02X-%02X-%02X-%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
    }
}
