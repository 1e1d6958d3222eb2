package uk.co.ixralin.tini.wap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * This class handles the response of the server to client
 * requests.
 * This is done by using the TInIWaplet structure and determining
 * if the request can be processed or not.
 * 
 * @see TiniWaplet
 * @see TemplateWaplet
 *	
 */
final class ServiceHandler implements SystemProperties, WspDefinitions {
	private WAPServer server;
	private WspHandler handler;
	private String requestUri;

	ServiceHandler(WAPServer server, WspHandler handler, boolean forceIndex) {
		this.server = server;
		this.handler = handler;
	}
	
	
	/**
     * Handles the request from the clients and sends
     * it to the Waplet specified.
     * Once the Waplet has retrieved the content it will format in
     * The correct headers and send it to the client, by using the
     * handler as a gateway to pass it to the wireless bearer.
	 * 
	 * @param request	The request received by the client
	 *  
	 */
	public final void handleRequest(WAPRequest request) {
		int headerOffset = 0;
		String parameterData = null;

		// The URI starts 3 bytes further on for version 1 requests.
		if (request.version == 1) {
			headerOffset = 3;
		}

		// A pending request gets the index page; otherwise the
		// URI is read from the request.
		if (request.pending) {
			request.pending = false;
			requestUri = "index.wmlc";
		} else {
			int uriLength = request.readUintvar(headerOffset+2);
			int uriStart = headerOffset + 3 + uriLength/128;
			if (request.buffer[headerOffset+1] == 0x60) {
				// a POST has its headers length before the URI
				uriStart += 1 + request.readUintvar(uriStart)/128;
			}
			requestUri = new String(request.buffer,uriStart,uriLength);
			WAPUtils.log(this, "RequestUri [" + requestUri + "] len:" + uriLength);
			// Decode the URI into a request and parameters.
			int pos = requestUri.indexOf('?');
			if (pos > 0) {
				parameterData = requestUri.substring(pos+1);
				if (parameterData != null) {
					if (parameterData.length() == 0) {
						parameterData = null;
					}
				}
				requestUri = requestUri.substring(0,pos);
			}
			pos = requestUri.lastIndexOf('/');
			if ((pos+1 == requestUri.length()) || ((pos == 6) && (requestUri.charAt(5) == '/') && (requestUri.charAt(4) == ':'))){
				requestUri = "index.wmlc";
			} else {
				requestUri = requestUri.substring(pos+1);	// remove preceding directories
			}
		}

		TiniWaplet wapl;
		
		// If a particular Waplet doesn't exist, set-up a file
		// repsonse to retrieve the file.
		if ((wapl = server.getWaplet(requestUri)) == null) {
			handler.sendResponse(buildFileResponse(request));
			return;
		}

		WAPResponse response = new WAPResponse(request);
		
		try {
			if (parameterData != null) {
				request.parseParameters(parameterData);
			}
				// Begin the response to the client
				response.writeResponseHeaders((byte) 32);
				// Invoke specified Waplet's logic to create a response.
				wapl.service(request,response);

				if (response.getStatusByte() == 32) {
					// We might have simply a template to return.
					if (wapl instanceof TemplateWaplet) {
						response.writeTemplate(((TemplateWaplet)wapl).getTemplate(),((TemplateWaplet)wapl).getTemplateData());
					} else  {
						if (response.getContentType() == -120) {
						// If we wrote WML, compile it.
						response.setContentType((byte) -108);
						WMLCompiler compiler = new WMLCompiler(response);
						compiler.compile();
						}else {
							WAPResponse.initialize();
						}
					}
				}
		} catch (Exception ex) {
			ex.printStackTrace();
			response.beginResponse((byte) 96);
			return;
		} finally {
			// Finally, send the response to the WspHandler.
			handler.sendResponse(response);	
		}
	
	}
	
	/**
	 * This method is invoked when the request for a Waplet eg(index.wmlc)
	 * does not exist, therefoe it is handled as a file.
	 * It will check if the file exists, and then format the data correctly
	 * for the wireless bearer.
	 */
	private WAPResponse buildFileResponse(WAPRequest request) {
		InputStream fileStream;
		WAPResponse response;
		try {
			String fname = server.getWebRoot() + requestUri;
			WAPUtils.log(this, "Retrieving file:" + fname);
			fileStream = new FileInputStream(fname);
			int fileLength = fileStream.available();
			WAPUtils.log(this, "Creating file response for " + fileLength);

			response = new WAPResponse(request,fileLength+5);
			if (request.version == 0) {
				// Add in the bytes that SHOULD be in the request
				response.buffer[response.position++] = request.buffer[0];
			}
			response.buffer[response.position++] = 4;
				response.buffer[response.position++] = 32;
				response.buffer[response.position++] = 1;
				if (requestUri.endsWith(".wmlc")) {
					WAPUtils.log(this, "Setting content type APPLICATION_VND_WAP_WMLC");
					response.buffer[response.position++] = -108;
				} else if (requestUri.endsWith(".wmlsc")) {
					WAPUtils.log(this, "Setting content type APPLICATION_VND_WAP_WMLSCRIPTC");
					response.buffer[response.position++] = -107;
				} else if (requestUri.endsWith(".wbmp")) {
					WAPUtils.log(this, "Setting content type IMAGE_VND_WAP_WBMP");
					response.buffer[response.position++] = -95;
				} else if (requestUri.endsWith(".png")) {
					WAPUtils.log(this, "Setting content type IMAGE_PNG");
					response.buffer[response.position++] = -96;
				} else {
					WAPUtils.log(this, "*** Unknown content type ***");
					response.buffer[response.position++] = -111;	// application/octet-stream
				}

			fileStream.read(response.buffer, response.position, fileLength);
			fileStream.close();
			response.position += fileLength;
			return response;
		} catch (FileNotFoundException fex) {
			WAPUtils.log(this, "** File not found, setting response in error");
			response = new WAPResponse(request);
			response.beginResponse((byte) 68);
		} catch (Throwable ex) {
			ex.printStackTrace();
			throw new WAPServerException("Error requesting file: " + ex.getMessage());
		}
		return response;
	}
}
