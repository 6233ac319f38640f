// Stand-in for the host platform: a shared cache region.
package kd.bos.cache;

public class DistributeSessionlessCache {
}
