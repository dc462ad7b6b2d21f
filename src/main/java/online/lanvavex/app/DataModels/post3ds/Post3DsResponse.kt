/*
 * Declares no properties, so it carries no data from the reply.
 */
package online.lanvavex.app.DataModels.post3ds

class Post3DsResponse
