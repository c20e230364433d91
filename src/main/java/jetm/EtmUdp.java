/*
 * Talks to devices by UDP broadcast to port 0x24 through one static socket. GetList sends a
 * 20-byte query and turns each valid 20-byte reply into a row of etm's static m_Txt and m_Data,
 * then sets m_Rows. SetIP, SetMask and SetPwd each build a request in tdata from the raw record
 * GetList stored for a row, so each depends on an earlier GetList for that index. None of them
 * waits for or checks a reply.
 */
package jetm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Every instance shares one broadcast socket through static fields, and it is created only once.
 * If creation fails, m_bInit stays false and the next constructor tries again. Until then GetList
 * finds no devices.
 */
class EtmUdp{
    static DatagramSocket m_Skt = null;
    static InetAddress    m_Addr = null;
    static boolean m_bInit = false;
    /**
     * tdata is the outgoing buffer that every request reuses, overwriting only the bytes it needs,
     * except SetPwd, which clears it first; rdata receives replies.
     */
    byte[] tdata = new byte[128];
    byte[] rdata = new byte[128];


    public EtmUdp(){
        if (m_bInit) return;

        try{
            // The target defaults to the limited broadcast address and can be changed with the
            // jetm.broadcast system property.
            m_Addr = InetAddress.getByName(System.getProperty("jetm.broadcast", "255.255.255.255"));
            // Port 0 binds any free local port; the 100 ms timeout set below is what ends the
            // reply loop in GetList.
            m_Skt = new DatagramSocket(0);
            m_Skt.setBroadcast(true);
            m_Skt.setSoTimeout(100);
            m_bInit = true;
        }
        catch(UnknownHostException ue){}
        catch(IOException ioe){}
    }

    public void GetList(){
        byte[] v;
        int i,n;
        if (!m_bInit) return;

        try{
            v = tdata;
            v[0]='C'; v[1]='!'; v[2]='0'; v[3]='9';
            for (i=4; i<20; i++) v[i]= 0;
            DatagramPacket pkt = new DatagramPacket(v, 20, m_Addr, 0x24);
            m_Skt.send(pkt);
        }
        catch(IOException ime){} 

        etm.m_Rows = 0;
        // Collect replies until the receive times out; invalid packets take no row
        i = 0;
        while (i < 100){
            v = rdata;
            try{
                DatagramPacket pkt = new DatagramPacket(v, 128, m_Addr, 0x24);
                // A receive that waits 100 ms with nothing arriving throws SocketTimeoutException,
                // an IOException, which breaks the loop, so listing ends after the first quiet 100
                // ms or at 100 rows.
                m_Skt.receive(pkt);
                if (pkt.getLength() != 20) continue;
                n = (v[0] & 0xFF) << 8; n |= v[1];
                if (n != 0x4321) continue;
                n = (v[2] & 0xFF) << 8; n |= v[3];
                if (n != 0x3039) continue;

                // Build the table record
                etm.m_Txt[i][0] = String.format("%d.%d.%d.%d", v[4]&0xFF, v[5]&0xFF, v[6]&0xFF, v[7]&0xFF);
                etm.m_Txt[i][1] = String.format("%d.%d.%d.%d", v[8]&0xFF, v[9]&0xFF, v[10]&0xFF, v[11]&0xFF);
                etm.m_Txt[i][2] = String.format("%02X-%02X-%02X-%02X-%02X-%02X", v[12], v[13], v[14], v[15], v[16], v[17]);
                // Bytes 18 and 19 form an unsigned big-endian number; for example 0x01 and 0x2C
                // give 300.
                n = (v[18] & 0xFF) << 8; n |= v[19] & 0xFF;
                etm.m_Txt[i][3] = String.format("%d", n);
                // The raw reply is kept so the set requests can send it back with some fields
                // replaced.
                System.arraycopy(v, 0, etm.m_Data[i], 0, 20);
                i++;
            }catch(IOException ie){ break; }
        }
        etm.m_Rows = i;
    }

    public void SetIP(int Indx, byte[] IP){
        System.arraycopy(etm.m_Data[Indx], 0, tdata, 0, 20);
        // The new address overwrites bytes 4 to 7 of the copied record; the other bytes go out as
        // stored.
        System.arraycopy(IP, 0, tdata, 4, 4);
        try{
            byte[] v = tdata;
            v[0]='C'; v[1]='!'; v[2]='0'; v[3]=':';
            DatagramPacket pkt = new DatagramPacket(v, 20, m_Addr, 0x24);
            m_Skt.send(pkt);
        }
        catch(IOException ioe){}
    }

    public void SetMask(int Indx, byte[] Mask){
        System.arraycopy(etm.m_Data[Indx], 0, tdata, 0, 20);
        // The new mask overwrites bytes 8 to 11 of the copied record.
        System.arraycopy(Mask, 0, tdata, 8, 4);
        try{
            byte[] v = tdata;
            v[0]='C'; v[1]='!'; v[2]='0'; v[3]=';';
            DatagramPacket pkt = new DatagramPacket(v, 20, m_Addr, 0x24);
            m_Skt.send(pkt);
        }
        catch(IOException ioe){}
    }

    public void SetPwd(int Indx, String Pwd){
        if (Pwd.length() <= 0) return;
        // getBytes uses the platform default charset, and the resulting byte count is written into
        // byte 13.
        byte[] buf = Pwd.getBytes();
        try{
            for (int i = 0; i < 128; i++) tdata[i] = 0;
            byte[] v = tdata;
            v[0]='C'; v[1]='!'; v[2]='0'; v[3]='?';
            v[4]= 3; v[5]= 6;
            // Bytes 12 to 17 of the stored record become bytes 6 to 11 of the request.
            System.arraycopy(etm.m_Data[Indx], 12, v, 6, 6);
            v[12]= 5; v[13]=(byte)buf.length; 
            System.arraycopy(buf, 0, v, 14, buf.length);

            // The request is always sent as a fixed-size, zero-padded packet
            DatagramPacket pkt = new DatagramPacket(v, 104, m_Addr, 0x24);
            m_Skt.send(pkt);
        }
        catch(IOException ioe){}
    }
}
