// Stand-in for the PremiumHelper SDK's marker interface com.telriro.ads.h_2 (a screen no ad is shown over).
package com.telriro.ads

interface h_2
