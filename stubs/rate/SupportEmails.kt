// Stand-in for the PremiumHelper SDK's pair of support addresses (rate.SupportEmails).
package rate

data class SupportEmails(val supportEmail: String, val supportEmailVip: String)
