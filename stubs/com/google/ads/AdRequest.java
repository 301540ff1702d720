// Stand-in for the ad service's request: AdView takes it and loads nothing.
package com.google.ads;

public class AdRequest
{
}
