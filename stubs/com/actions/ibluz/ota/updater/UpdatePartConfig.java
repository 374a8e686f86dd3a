/*
 * Stand-in for the speaker SDK (com.actions.ibluz), which no registry serves: the firmware part
 * configuration read from OTA.xml. Its one setting is the size of the chunks an update sends:
 * <ota><packet size="512"/></ota>.
 */
package com.actions.ibluz.ota.updater;

import org.w3c.dom.Element;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class UpdatePartConfig {
    final int packetSize;

    public UpdatePartConfig(InputStream inputStream) throws Exception {
        Element packet = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(inputStream).getElementsByTagName("packet").item(0);
        packetSize = Integer.parseInt(packet.getAttribute("size"));
    }
}
