/*
 * Holds a server checksum and the content length it covers.
 */
package app;

final class RemoteChecksum
{
    long checksum, length;

    public RemoteChecksum(long checksum, long length){
        this.checksum=checksum;
        this.length=length;
    }
}
